/*
 * Posts a MobileRequest to postVerificationCode, using the stored access token when logged in or
 * else one fetched by SessionLoginRequest first.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.MessageResponse2;
import app.account.request.MobileRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class DetailRequest extends ApiServiceBase<MessageResponse2> {

    /**
     * The body sent with each post; it is set once in the constructor.
     */
    private MobileRequest detail;

    public DetailRequest(Context context, MobileRequest detail) {
        super(context);
        this.detail = detail;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.postVerificationCode(token, detail));
    }

}
