package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to record that the user has been asked to review their details
public class UserDetailsTask extends ApiSessionServiceBase<BaseResponse> {

    public UserDetailsTask(Context context) {
        super(context);
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).updateDataRectification(SessionManager.getInstance(context).getAccessToken());
    }
}
