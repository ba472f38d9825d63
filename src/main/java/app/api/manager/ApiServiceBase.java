/*
 * Base for request classes whose create receives the API object from a RingoSecureProvider built
 * on this context's SessionManager.
 */
package app.api.manager;

import android.content.Context;

import app.session.provider.RingoSecureProvider;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Basic API service factory utilising a {@link RingoSecureProvider}
 */
public abstract class ApiServiceBase<T> extends LazyService<T> {

    public ApiServiceBase(Context context) {
        super(context, RingoSecureProvider.getInstance(SessionManager.getInstance(context)));
    }

}
