/*
 * Tokenises a CVV in two steps. Create first gets a client credentials token through
 * ClientCredentialsRequest, then flatMaps it into ParkingApi.tokeniseCvv at the environment's
 * tokenise url, using a Bearer header. The user's session token is not used here.
 */
package app.auth2;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader;

import app.account.model.EnvironmentConfig;
import app.account.request.CvvRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.CreatePaymentResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class BearerRequest extends ApiSessionServiceBase<CreatePaymentResponse> {

    private CvvRequest payload;

    public BearerRequest(Context context, CvvRequest payload) {
        super(context);
        this.payload = payload;
    }

    @Override
    protected Observable create(Context context, Object api) {
        ParkingApi parkingApi = (ParkingApi)api;
        // The config object is fetched once per create and captured by the lambda below. The
        // header value is "Bearer " plus the token; for example, token abc123 gives Bearer abc123.
        EnvironmentConfig config = EnvironmentLoader.getDefault().getEnvironment();
        // Fetch a client token first, then tokenise the CVV with it
        return new ClientCredentialsRequest(context).getService().flatMap(tokenResponse -> parkingApi.tokeniseCvv(
                config.getTokeniseUrl(),
                "Bearer " + tokenResponse.getAccessToken(),
                payload));
    }
}
