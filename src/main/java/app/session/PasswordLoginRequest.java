/*
 * Logs in with a username and password. Create posts them to the environment's OAuth url with the
 * client id, the client secret and the password grant type. A SessionSaver attached through
 * doOnNext saves each token response before it reaches subscribers.
 */
package app.session;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader;

import app.account.model.EnvironmentConfig;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.TokenResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class PasswordLoginRequest extends ApiSessionServiceBase<TokenResponse> {
    private String username;
    private String password;

    public PasswordLoginRequest(Context context, String username, String password) {
        super(context);
        this.username = username;
        this.password = password;
    }

    @Override
    protected Observable create(Context context, Object api) {
        ParkingApi parkingApi = (ParkingApi)api;
        // The config is read when create runs, not at construction.
        EnvironmentConfig config = EnvironmentLoader.getDefault().getEnvironment();
        return parkingApi.postPasswordCredentials(
                config.getOAuthUrl(),
                config.getClientId(),
                config.getClientSecret(),
                "password",
                username,
                password
        ).doOnNext(new SessionSaver(context));
    }
}
