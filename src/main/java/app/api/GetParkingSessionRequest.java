package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.UserPropertiesResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the parking session with the supplied id
public class GetParkingSessionRequest extends ApiSessionServiceBase<UserPropertiesResponse> {

    private String id;

    /**
     * The id is passed straight to getUserProperties; nothing here checks it for null or empty.
     */
    public GetParkingSessionRequest(Context context, String id) {
        super(context);
        this.id = id;
    }

    /**
     * The session token is read when create runs.
     */
    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).getUserProperties(SessionManager.getInstance(context).getAccessToken(), id);
    }
}
