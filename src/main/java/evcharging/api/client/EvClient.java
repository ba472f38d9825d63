package evcharging.api.client;

import co.uk.zaltevel.android.BuildConfig;

import ev.model.response.ConnectorTypesResponse;
import evcharging.api.client.models.stations.ChargingStationsResponse;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The charge-point registry API. Its host is the backend setting with "ev/" after it.
 */
public final class EvClient {
    private static EvService service;

    private EvClient() {
    }

    /**
     * Built on the first call and shared after that.
     */
    public static synchronized EvService service() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BACKEND_URL + "ev/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(EvService.class);
        }
        return service;
    }

    public interface EvService {
        /**
         * dist is in miles; a null limit or connector type is left out of the query.
         */
        @GET("chargedevices")
        Observable<ChargingStationsResponse> getChargeDevices(@Query("lat") double latitude,
                                                              @Query("long") double longitude,
                                                              @Query("dist") Integer distance,
                                                              @Query("limit") Integer limit,
                                                              @Query("connectortypeid") Integer connectorTypeId);

        @GET("connectortypes")
        Observable<ConnectorTypesResponse> getConnectorTypes();
    }
}
