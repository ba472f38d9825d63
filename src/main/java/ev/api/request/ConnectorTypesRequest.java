/*
 * Exposes the EV client's connector-types call as an RxJava Observable of the response; each load
 * fetches the service from EvClient again.
 */
package ev.api.request;

import android.content.Context;

import ev.model.response.ConnectorTypesResponse;
import evcharging.api.client.EvClient;

import rx.Observable;

/**
 * Every connector type the charge-point registry knows.
 */
public class ConnectorTypesRequest {

    public ConnectorTypesRequest(Context context) {
    }

    public Observable<ConnectorTypesResponse> load() {
        return EvClient.service().getConnectorTypes();
    }
}
