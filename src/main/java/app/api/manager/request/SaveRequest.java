/*
 * Posts a VerificationRequest to postVerificationCodeSend with the token PageLoader emits,
 * producing a ResetTokenResponse.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.ResetTokenResponse;
import app.account.request.VerificationRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class SaveRequest extends ApiServiceBase<ResetTokenResponse> {

    private VerificationRequest saveData;

    public SaveRequest(Context context, VerificationRequest saveData) {
        super(context);
        this.saveData = saveData;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // Only the first getService builds this chain; later calls return the same Observable and
        // do not re-check the login state.
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.postVerificationCodeSend(token, saveData));
    }

}
