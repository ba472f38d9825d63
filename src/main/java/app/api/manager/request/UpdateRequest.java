/*
 * Posts a PasswordResetRequest to postResetPasswordSms with the PageLoader token, yielding an
 * EmptyResultResponse.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.EmptyResultResponse;
import app.account.request.PasswordResetRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class UpdateRequest extends ApiServiceBase<EmptyResultResponse> {

    private PasswordResetRequest updateData;

    public UpdateRequest(Context context, PasswordResetRequest updateData) {
        super(context);
        this.updateData = updateData;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // Errors from either the token fetch or the post reach subscribers through this one
        // Observable; nothing here retries or falls back.
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.postResetPasswordSms(token, updateData));
    }

}
