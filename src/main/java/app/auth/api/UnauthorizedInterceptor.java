package app.auth.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

class UnauthorizedInterceptor implements Interceptor {

    UnauthorizedInterceptor(ZalteVelApiFactory zalteVelApiFactory) {

    }

    // Rewrites denied or missing-token responses into a 401 so the authenticator runs
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        Response response = chain.proceed(original);

        MediaType contentType = response.body().contentType();
        // The body is taken here as bytes, so both branches below set a new body; a gzip body is
        // unpacked only for the checks, since OkHttp unpacks it after this network interceptor.
        byte[] bytes = response.body().bytes();
        Buffer text = new Buffer().write(bytes);
        String content = (bytes.length > 0 && "gzip".equalsIgnoreCase(response.header("Content-Encoding"))
                ? Okio.buffer(new GzipSource(text)) : text).readUtf8();
        Response.Builder resultBuilder = response.newBuilder();

        if (content.equalsIgnoreCase("\"The resource owner or authorization server denied the request.\"") ||
                (response.code() == 403
                        && content.contains("Missing access token")
                        && !response.request().url().encodedPath().equalsIgnoreCase("/auth/v1/refresh"))) {
            resultBuilder.removeHeader("Content-Encoding");
            resultBuilder.body(ResponseBody.create(MediaType.parse("application/json"), "{\"Success\":false,\"ReturnCode\":401}"));
            resultBuilder.code(401);
        } else {
            resultBuilder.headers(response.headers());
            resultBuilder.body(ResponseBody.create(contentType, bytes));
        }

        return resultBuilder.build();
    }
}
