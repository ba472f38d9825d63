package app.api.manager;

import android.content.Context;

import app.parking.client.data.remote.api.ParkingApi;
import app.session.provider.RingoProvider;

import rx.Observable;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Basic API service factory utilising a {@link RingoProvider}
 */
public abstract class ApiSessionServiceBase<T> extends LazyService<T> {

    /**
     * Uses RingoProvider instead of RingoSecureProvider; SessionLoginRequest builds on this to fetch
     * tokens.
     */
    public ApiSessionServiceBase(Context context) {
        super(context, RingoProvider.getInstance(SessionManager.getInstance(context)));
    }

    /**
     * Hands the supplied API on typed, for the requests that override create(Context, ParkingApi)
     * or callApi instead.
     */
    @Override
    protected Observable create(Context context, Object api) {
        return create(context, (ParkingApi) api);
    }

    protected Observable create(Context context, ParkingApi api) {
        return callApi(context, api);
    }

    protected Observable callApi(Context context, ParkingApi api) {
        throw new UnsupportedOperationException(getClass().getName() + " overrides no create or callApi");
    }

}
