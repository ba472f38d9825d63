/*
 * Obtains a client-credentials OAuth token for the current environment and stores it in the
 * session through SessionSaveAction, for PageLoader when no user is logged in.
 */
package app.api.manager.request;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader;

import api.model.response.TokenResponse;
import app.account.model.EnvironmentConfig;
import app.api.manager.ApiSessionServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class SessionLoginRequest extends ApiSessionServiceBase<TokenResponse> {

    public SessionLoginRequest(Context context) {
        super(context);
    }

    /**
     * Overrides create(Context, Object) directly, so ApiSessionServiceBase's typed create and
     * callApi are bypassed.
     */
    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // Read once per instance when create runs, so the URL, client id and secret come from the
        // environment active then.
        EnvironmentConfig config = EnvironmentLoader.getDefault().getEnvironment();
        return api.getCredentials(
                config.getOAuthUrl(),
                config.getClientId(),
                config.getClientSecret(),
                "client_credentials")
                .doOnNext(new SessionSaveAction(this, context));
    }
}
