/*
 * Opens a door. The constructor keeps the door id and a DoorZoneRequest body, and create sends the
 * token, id and body, in that order, to ParkingApi.postOpenDoor.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.DoorZoneRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to open the door with the supplied id
public class UpdateRequest extends ApiSessionServiceBase<BaseResponse> {

    private String id;

    /**
     * Sent after the id; neither value is checked for null before the call.
     */
    private DoorZoneRequest body;

    public UpdateRequest(Context context, String id, DoorZoneRequest body) {
        super(context);
        this.id = id;
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).postOpenDoor(SessionManager.getInstance(context).getAccessToken(), id, body);
    }
}
