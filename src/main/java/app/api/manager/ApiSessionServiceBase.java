package app.api.manager;

import android.content.Context;

import app.api.session.provider.ApiProvider;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Basic API service factory utilising a {@link ApiProvider}
 */
public abstract class ApiSessionServiceBase<T> extends LazyService {

    /**
     * Uses ApiProvider instead of SecureApiProvider; SessionLoginRequest builds on this to fetch
     * tokens.
     */
    public ApiSessionServiceBase(Context context) {
        super(context, ApiProvider.getInstance(SessionManager.getInstance(context)));
    }

}
