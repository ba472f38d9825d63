/*
 * Builds a Retrofit ParkingApi on an OkHttp client that adds fixed headers to each call, rewrites
 * denied responses into 401s in a network interceptor, and lets a TokenAuthenticator refresh
 * tokens on a 401. Before Android 5.1 it also forces TLS 1.2. JSON is parsed by Gson with custom
 * deserializers, while String bodies go through StringConverterFactory. The API is created last
 * and then handed to the authenticator, because the authenticator needs the API to fetch tokens
 * but must already be installed in the client that the API uses.
 */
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

import app.auth.SessionTokenAuthenticator;
import app.auth.StringConverterFactory;
import app.auth.TokenAuthenticator;
import app.auth.ssl.TlsSocketFactory;
import app.account.model.ItemRecord;
import app.account.model.GeoJsonData;
import api.model.response.SecurityQuestionsRequest;
import api.model.response.GetAddressCountiesResponse;
import api.model.response.PlaceholderResponse;
import app.parking.client.data.remote.api.ParkingApi;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import rx.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZalteVelApiFactory implements ApiFactory<ParkingApi> {

    private String userAgent;
    private TokenAuthenticator authenticator;

    public ZalteVelApiFactory(final String userAgent) {
        this.userAgent = userAgent;
        this.authenticator = null;
    }

    public ZalteVelApiFactory(final String userAgent, final TokenAuthenticator authenticator) {
        this.userAgent = userAgent;
        this.authenticator = authenticator;
    }

    /**
     * Each call builds a new client and, when no authenticator was given to the constructor, a new
     * SessionTokenAuthenticator. The returned Object is the ParkingApi proxy.
     */
    public Object createApi(final SessionManager tokenManager) {
        TokenAuthenticator authenticator;

        if (this.authenticator != null) {
            authenticator = this.authenticator;
        } else {
            authenticator = new SessionTokenAuthenticator(tokenManager);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        // The network interceptor sees each real response before the authenticator, so a denial it
        // turns into a 401 triggers a token refresh.
        builder.addNetworkInterceptor(new UnauthorizedInterceptor(this));
        // Application interceptors run once around the whole call, and the authenticator's replays
        // copy response.request(), so the replays keep these headers.
        builder.addInterceptor(this::addHeaders);
        builder.authenticator(authenticator);

        /**
         * Force TLS 1.2 before Android 5.1.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Any failure here is logged, and the client keeps OkHttp's default TLS settings.
            try {
                SSLContext sslContext;

                sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);

                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);

                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // The first trust manager from the default store is passed with the socket
                // factory, so OkHttp checks certificates against the system trust store.
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                builder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), trustManager);

                ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                specBuilder.tlsVersions(TlsVersion.TLS_1_2);
                ConnectionSpec tls12Spec = specBuilder.build();

                // The TLS 1.2 spec is tried first, with COMPATIBLE_TLS as the fallback.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(tls12Spec);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);

                builder.connectionSpecs(specs);
            } catch (Exception ex) {
                Logging.logError("Error using TLS 1.2 on Android 4.X", ex);
            }
        }

        OkHttpClient client = builder.build();

        String url = EnvironmentLoader.getDefault().getEnvironment().getBaseUrl();
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(PlaceholderResponse.class, new UserResetPasswordDeserializer());
        gson.registerTypeAdapter(SecurityQuestionsRequest.class, new SecurityQuestionsResponseDeserializer());
        // The type token gives the exact ArrayList<EmptyModel> type, so this deserializer applies
        // only to that list type and not to other lists.
        gson.registerTypeAdapter(new PromotionCategoryListType(this).getType(), new PromotionCategoriesDeserializer());
        gson.registerTypeAdapter(ItemRecord.class, new EmissionsZoneGeoDataDeserializer());
        gson.registerTypeAdapter(GeoJsonData.class, new ZoneGeoDataDeserializer());
        gson.registerTypeAdapter(GetAddressCountiesResponse.class, new CountiesResponseDeserializer());

        Gson g = gson.create();

        CallAdapter.Factory zalteVelCallAdapterFactory =
                ZalteVelCallAdapterFactory.create(Schedulers.io(), new ErrorConfig());

        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(url);
        retrofit.client(client);
        retrofit.addCallAdapterFactory(zalteVelCallAdapterFactory);
        // Order matters: the String factory must come before Gson, which would otherwise claim
        // String types and treat them as JSON.
        retrofit.addConverterFactory(new StringConverterFactory());
        retrofit.addConverterFactory(GsonConverterFactory.create(g));

        ParkingApi api = retrofit.build().create(ParkingApi.class);
        // Must follow create, since the authenticator returns null on every 401 until it has an
        // API.
        authenticator.setApi(api);

        return api;
    }

    public Response addHeaders(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        // header() replaces any value the caller set, unlike addHeader.
        builder.header("User-Agent", this.userAgent);
        builder.header("Accept-Language", "en-gb");
        builder.header("Client-Interface", "ANDROID");

        Request req = builder.build();

        return chain.proceed(req);
    }
}
