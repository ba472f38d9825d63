package app.api.manager;

import android.content.Context;

import app.api.session.provider.SecureApiProvider;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Basic API service factory utilising a {@link SecureApiProvider}
 */
public abstract class ApiServiceBase<T> extends LazyService {

    /**
     * The provider comes from this context's SessionManager; subclasses cast its value to
     * ParkingApi.
     */
    public ApiServiceBase(Context context) {
        super(context, SecureApiProvider.getInstance(SessionManager.getInstance(context)));
    }

}
