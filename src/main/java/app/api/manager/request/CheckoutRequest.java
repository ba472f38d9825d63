/*
 * Posts a PutUserRequest to postUser with the token PageLoader emits, then passes the returned
 * user to CacheClearAction, which saves it into the session when the response reports success.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.AuthenticatedUserResponse;
import app.account.request.PutUserRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class CheckoutRequest extends ApiServiceBase<AuthenticatedUserResponse> {

    private PutUserRequest checkoutData;

    public CheckoutRequest(Context context, PutUserRequest checkoutData) {
        super(context);
        this.checkoutData = checkoutData;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // doOnNext runs before subscribers receive the response, so the session already holds the
        // new user when they handle it.
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.postUser(token, checkoutData))
                .doOnNext(new CacheClearAction(context));
    }

}
