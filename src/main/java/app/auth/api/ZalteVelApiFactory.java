package app.auth.api;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader;
import uk.co.ellazo.zaltevel.rest.core.manager.Logging;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;
import ctt.uk.co.api.zaltevel.rest.deserializers.CountiesResponseDeserializer;
import ctt.uk.co.api.zaltevel.rest.deserializers.EmissionsZoneGeoDataDeserializer;
import ctt.uk.co.api.zaltevel.rest.deserializers.PromotionCategoriesDeserializer;
import ctt.uk.co.api.zaltevel.rest.deserializers.SecurityQuestionsResponseDeserializer;
import ctt.uk.co.api.zaltevel.rest.deserializers.UserResetPasswordDeserializer;
import ctt.uk.co.api.zaltevel.rest.deserializers.ZoneGeoDataDeserializer;
import ctt.uk.co.api.zaltevel.rest.exception.ErrorConfig;
import ctt.uk.co.api.zaltevel.rest.exception.ZalteVelCallAdapterFactory;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.auth.ZalteVelApi;
import app.auth.SessionTokenAuthenticator;
import app.auth.StringConverterFactory;
import app.auth.TokenAuthenticator;
import app.auth.ssl.TlsSocketFactory;
import app.account.model.ItemRecord;
import app.account.model.GeoJsonData;
import api.model.response.SecurityQuestionsRequest;
import api.model.response.GetAddressCountiesResponse;
import api.model.response.PlaceholderResponse;

import o.A;
import o.E;
import o.G;
import o.J;
import o.M;
import o.m_2;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API client with shared headers, token handling and, on older Android, TLS 1.2.
 */
public class ZalteVelApiFactory implements ApiFactory<ZalteVelApi> {

    private String userAgent;
    private TokenAuthenticator authenticator;

    /**
     * With no authenticator given, createApi makes a new SessionTokenAuthenticator on each call.
     */
    public ZalteVelApiFactory(final String userAgent) {
        this.userAgent = userAgent;
        this.authenticator = null;
    }

    public ZalteVelApiFactory(final String userAgent, final TokenAuthenticator authenticator) {
        this.userAgent = userAgent;
        this.authenticator = authenticator;
    }

    /**
     * Each call builds a new client and API. A supplied authenticator is rebound to the newest
     * API.
     */
    public Object createApi(final SessionManager tokenManager) {
        TokenAuthenticator authenticator;

        if (this.authenticator != null) {
            authenticator = this.authenticator;
        } else {
            authenticator = new SessionTokenAuthenticator(tokenManager);
        }

        E.a builder = new E.a();
        builder.Q(30, TimeUnit.SECONDS);
        builder.e(30, TimeUnit.SECONDS);
        builder.b(new UnauthorizedInterceptor(this));
        builder.a(this::addHeaders);
        builder.c(authenticator);

        /**
         * Force TLS 1.2 before Android 5.1.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext;

                // Passing nulls to init uses the platform's default key managers, trust managers
                // and randomness.
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);

                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Assumes the default factory lists an X509 manager first. A cast failure falls to
                // the catch below.
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                builder.T(new TlsSocketFactory(sslContext.getSocketFactory()), trustManager);

                m_2.a cs = new m_2.a(m_2.g);
                cs.f(M.TLS_1_2);
                m_2 cs2 = cs.a();

                List<m_2> specs = new ArrayList<>();
                specs.add(cs2);
                specs.add(m_2.h);

                builder.f(specs);
            } catch (Exception ex) {
                Logging.logError("Error using TLS 1.2 on Android 4.X", ex);
            }
        }

        E client = new E(builder);

        // The base URL is read once per call, so an environment change needs a fresh createApi.
        String url = EnvironmentLoader.getDefault().getEnvironment().getApiUrl();
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(PlaceholderResponse.class, new UserResetPasswordDeserializer());
        gson.registerTypeAdapter(SecurityQuestionsRequest.class, new SecurityQuestionsResponseDeserializer());
        // Registered by the full generic type, so it applies only to ArrayList<EmptyModel> and not
        // to other lists.
        gson.registerTypeAdapter(new PromotionCategoryListType(this).getType(), new PromotionCategoriesDeserializer());
        gson.registerTypeAdapter(ItemRecord.class, new EmissionsZoneGeoDataDeserializer());
        gson.registerTypeAdapter(GeoJsonData.class, new ZoneGeoDataDeserializer());
        gson.registerTypeAdapter(GetAddressCountiesResponse.class, new CountiesResponseDeserializer());

        Gson g = gson.create();

        CallAdapter.Factory zalteVelCallAdapterFactory =
                ZalteVelCallAdapterFactory.create(r.t.a.c(), new ErrorConfig());

        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(url);
        retrofit.e(client);
        retrofit.addCallAdapterFactory(zalteVelCallAdapterFactory);
        // Must stay before the Gson factory. Retrofit asks factories in order, and Gson would
        // claim String as well.
        retrofit.addConverterFactory(new StringConverterFactory());
        retrofit.addConverterFactory(GsonConverterFactory.create(g));

        ZalteVelApi api = retrofit.build().create(ZalteVelApi.class);
        // Set after build, because the API did not exist when the authenticator went into the
        // client.
        authenticator.setApi(api);

        return api;
    }

    /**
     * Rebuilds each request with fixed User-Agent, language and client-interface values before
     * passing it on.
     */
    public J addHeaders(A.a chain) {
        G request = chain.l();

        G.a builder = new G.a(request);
        builder.c("User-Agent", this.userAgent);
        builder.c("Accept-Language", "en-gb");
        builder.c("Client-Interface", "ANDROID");

        G req = builder.b();

        return chain.a(req);
    }
}
