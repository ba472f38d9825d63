/*
 * Stops a session. The constructor keeps the session id and a PaymentRequest body, and create
 * sends both, after the current access token, to ParkingApi.stopSession.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.PaymentRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.EnrolCheckOutcome;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to stop the supplied session
public class ChangePasswordRequest extends ApiSessionServiceBase<EnrolCheckOutcome> {
    // The session id to stop
    private String id;

    private PaymentRequest body;

    public ChangePasswordRequest(Context context, String id, PaymentRequest body) {
        super(context);
            this.body = body;
        this.id = id;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The argument order is token, id, body; id and body are forwarded as stored, with no null
        // or empty check here.
        return ((ParkingApi) api).stopSession(SessionManager.getInstance(context).getAccessToken(), id, body);
    }
}
