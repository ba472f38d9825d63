/*
 * Posts a SessionCheckRequest to postArchiveVerificationSend after PageLoader supplies a token,
 * yielding a ChallengeResponse.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.ChallengeResponse;
import app.account.request.SessionCheckRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class FeedRequest extends ApiServiceBase<ChallengeResponse> {

    private SessionCheckRequest feedOptions;

    public FeedRequest(Context context, SessionCheckRequest feedOptions) {
        super(context);
        this.feedOptions = feedOptions;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // LazyService builds this chain only on the first getService, so the login state is
        // checked then; a new FeedRequest is needed for a changed session.
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.postArchiveVerificationSend(token, feedOptions));
    }

}
