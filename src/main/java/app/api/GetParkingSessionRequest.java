package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.UserPropertiesResponse;
import app.auth.ParkingApi;

import r.f;

// Request class to get the parking session with the supplied id
public class GetParkingSessionRequest extends ApiSessionServiceBase<UserPropertiesResponse> {

    private String id;

    /**
     * The id is passed straight to getParkingSession; nothing here checks it for null or empty.
     */
    public GetParkingSessionRequest(Context context, String id) {
        super(context);
        this.id = id;
    }

    /**
     * The session token is read when create runs.
     */
    @Override
    protected f create(Context context, Object api) {
        return ((ParkingApi) api).getParkingSession(SessionManager.getInstance(context).getAccessToken(), id);
    }
}
