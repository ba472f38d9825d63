/*
 * Posts a new session built from the stored BookingRequest through ParkingApi.postSession, with
 * the access token that SessionManager holds when create is called.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.BookingRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.EnrolCheckResult;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post a new session from the details submitted
public class ConfirmRequest extends ApiSessionServiceBase<EnrolCheckResult> {
    /**
     * This field is package-private and not final, so other code in app.api can read or replace it
     * before create runs.
     */
    BookingRequest body;

    public ConfirmRequest(Context context, BookingRequest body) {
        super(context);
        this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).postSession(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
