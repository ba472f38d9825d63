/*
 * Posts a DateAcceptedRequest body through ParkingApi.postOnlineTerms with the current session
 * access token and returns that observable unchanged.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.DateAcceptedRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post the acceptance of the online terms
public class DeleteRequest extends ApiSessionServiceBase<BaseResponse> {
    // The accepted terms date

    private DateAcceptedRequest body;

    public DeleteRequest(Context context, DateAcceptedRequest body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The same body reference is passed on, so changes made to that object before create runs
        // are seen by postOnlineTerms.
        return ((ParkingApi) api).postOnlineTerms(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
