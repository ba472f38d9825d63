/*
 * Reads the user's settings through ParkingApi.getCommunicationPreferences, sending only the
 * access token that SessionManager holds at create time.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.CommunicationPreferencesResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the user's communication preferences
public class GetSettingsRequest extends ApiSessionServiceBase<CommunicationPreferencesResponse> {

    /**
     * Needs only a context; the token is looked up later, in create, not here.
     */
    public GetSettingsRequest(Context context) {
        super(context);
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).getCommunicationPreferences(SessionManager.getInstance(context).getAccessToken());
    }
}
