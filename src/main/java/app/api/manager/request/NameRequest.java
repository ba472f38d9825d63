/*
 * Fetches AccountCapabilities from getSecurityQuestionOptions for the given name, using the token
 * PageLoader emits.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.AccountCapabilities;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class NameRequest extends ApiServiceBase<AccountCapabilities> {

    private String name;

    public NameRequest(Context context, String name) {
        super(context);
        this.name = name;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        // flatMap makes the lookup wait for the token; if loading the token fails, the lookup is
        // never called and the error reaches subscribers.
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.getSecurityQuestionOptions(token, name));
    }

}
