/*
 * Checks identifier availability by posting the IdentifierRequest filter to
 * postIdentifierAvailability with the PageLoader token.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.AvailabilityResponse;
import app.account.request.IdentifierRequest;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class PostRequest extends ApiServiceBase<AvailabilityResponse> {

    private IdentifierRequest filter;

    public PostRequest(Context context, IdentifierRequest filter) {
        super(context);
        this.filter = filter;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // The lambda reads the filter field each time it runs, once per token emitted, not when
        // create is called.
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.postIdentifierAvailability(token, filter));
    }

}
