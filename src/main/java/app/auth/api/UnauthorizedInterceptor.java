package app.auth.api;

import o.A;
import o.C;
import o.G;
import o.J;
import o.K;
import o.P.f.g_2;

class UnauthorizedInterceptor implements A {

    UnauthorizedInterceptor(ZalteVelApiFactory zalteVelApiFactory) {

    }

    // Rewrites denied or missing-token responses into a 401 so the authenticator runs
    @Override
    public J a(A.a interceptorChain) {
        g_2 chain = (g_2) interceptorChain;
        G original = chain.l();

        J response = chain.a(original);

        C contentType = response.a().d();
        // The body is taken here as a string, so both branches below set a new body built from it.
        String content = response.a().i();
        J.a resultBuilder = new J.a(response);

        if (content.equalsIgnoreCase("\"The resource owner or authorization server denied the request.\"") ||
                (response.g() == 403
                        && content.contains("Missing access token")
                        && !response.v().j().c().equalsIgnoreCase("/auth/v1/refresh"))) {
            resultBuilder.b(K.g(C.e("application/json"), "{\"Success\":false,\"ReturnCode\":401}"));
            resultBuilder.f(401);
        } else {
            resultBuilder.j(response.l());
            resultBuilder.b(K.g(contentType, content));
        }

        return resultBuilder.c();
    }
}
