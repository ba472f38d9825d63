/*
 * Sends the account update body to the parking API's essential-data update, with the session's
 * access token, and reads the reply as security preferences.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.SecurityPreferencesResponse;
import app.account.request.AccountUpdateRequest;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to update the user's essential account data
public class AccountUpdateCall extends ApiSessionServiceBase<SecurityPreferencesResponse> {

    private AccountUpdateRequest body;

    public AccountUpdateCall(Context context, AccountUpdateRequest body) {
        super(context);
        this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The token is read when create runs, not when the call is built, so a token refreshed in
        // between is the one sent.
        return ((ParkingApi) api).updateEssentialData(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
