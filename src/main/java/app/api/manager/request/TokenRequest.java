/*
 * Fetches LegalLinks through getOnlineTerms; TokenMapper does the flatMap and reads this request's
 * token field, so that field is package-private.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.LegalLinks;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class TokenRequest extends ApiServiceBase<LegalLinks> {

    /**
     * The second argument to getOnlineTerms, separate from the session token that PageLoader emits
     * as the first.
     */
    String token;

    public TokenRequest(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        return new PageLoader(context).loadPage()
                .flatMap(new TokenMapper(this, api));
    }

}
