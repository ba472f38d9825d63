package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.GraceResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to ask whether the vehicle of the supplied session may still be swapped
public class RefundGraceRequest extends ApiSessionServiceBase<GraceResponse> {

    private String auditLink;

    public RefundGraceRequest(Context context, String auditLink) {
        super(context);
        this.auditLink = auditLink;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).getAllowVrmSwap(SessionManager.getInstance(context).getAccessToken(), auditLink);
    }
}
