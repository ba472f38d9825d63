/*
 * Posts an SmsCodeRequest to postResetCode using the PageLoader token and yields a
 * VerifyChallengeResponse.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.VerifyChallengeResponse;
import app.account.request.SmsCodeRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class RemoveRequest extends ApiServiceBase<VerifyChallengeResponse> {

    private SmsCodeRequest removeOptions;

    public RemoveRequest(Context context, SmsCodeRequest removeOptions) {
        super(context);
        this.removeOptions = removeOptions;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // When logged out, this first waits for SessionLoginRequest to fetch and save a client
        // token, then sends removeOptions with it.
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.postResetCode(token, removeOptions));
    }

}
