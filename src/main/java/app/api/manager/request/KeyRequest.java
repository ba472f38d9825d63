/*
 * Posts a FeedbackRequest to postEnquiry using the token SessionManager returns from getToken, not
 * the access token PageLoader would supply, so no client-credentials request is made here.
 */
package app.api.manager.request;

import android.content.Context;

import api.model.response.BaseResponse;
import app.account.request.FeedbackRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import rx.Observable;

public class KeyRequest extends ApiServiceBase<BaseResponse> {

    /**
     * Passed to postEnquiry as the enquiry body exactly as given to the constructor.
     */
    private FeedbackRequest keyOptions;

    public KeyRequest(Context context, FeedbackRequest keyOptions) {
        super(context);
        this.keyOptions = keyOptions;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // Uses the token stored in SessionManager, read once when create() runs, instead of
        // fetching one through PageLoader.
        return api.postEnquiry(SessionManager.getInstance(context).getToken(), keyOptions);
    }

}
