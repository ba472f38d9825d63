package app.session.provider;

import app.auth.api.ApiFactory;
import app.auth.api.ZalteVelApiFactory;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

public class CachedValue<T> implements Supplier<T> {

    private final T value;

    /**
     * The factory must be a ZalteVelApiFactory or the cast fails. The API is built once here, and
     * every getValue returns that same instance.
     */
    public CachedValue(SessionManager sessionManager, ApiFactory<T> apiFactory) {
        this.value = (T) ((ZalteVelApiFactory) apiFactory).createApi(sessionManager);
    }

    @Override
    public T getValue() {
        return value;
    }
}
