/*
 * Obtains a client token from the payment OAuth url in the environment config. It sends the client
 * id, the client secret and the client_credentials grant type to
 * ParkingApi.postPaymentOAuthCredentials; no session token is involved.
 */
package app.auth2;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader;

import app.account.model.EnvironmentConfig;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.TokenResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class ClientCredentialsRequest extends ApiSessionServiceBase<TokenResponse> {

    public ClientCredentialsRequest(Context context) {
        super(context);
    }

    @Override
    protected Observable create(Context context, Object api) {
        ParkingApi parkingApi = (ParkingApi)api;
        // The config is read on each create call, so it reflects whatever EnvironmentLoader's
        // default returns at that time.
        EnvironmentConfig config = EnvironmentLoader.getDefault().getEnvironment();
        return parkingApi.postPaymentOAuthCredentials(
                config.getPaymentOAuthUrl(),
                config.getClientId(),
                config.getClientSecret(),
                "client_credentials");
    }
}
