package app.api.manager;

import android.content.Context;

import app.session.provider.Supplier;

import rx.Observable;

/**
 * Responsible for fetching an instance of service from a provider only
 * when it's requested.
 */
public abstract class LazyService<T> {
    private final Supplier provider;
    /**
     * Built on the first getService() call and then returned to every later caller.
     */
    private Observable<T> service;
    private Context appContext;

    protected LazyService(Context context, Supplier provider) {
        this.provider = provider;
        appContext = context;
    }

    /**
     * Creates the service from the value supplied by the provider
     *
     * @param token the value supplied by the provider
     * @return the new service
     */
    protected abstract Observable create(Context context, Object token);

    /**
     * Get an instance of the service, fetched from the reference
     * provider if it doesn't already exist
     *
     * @return the service
     */
    public final Observable<T> getService() {
        // A null result from create() is not cached, so the provider is asked again on the next
        // call.
        if (service == null) {
            service = create(appContext, provider.getValue());
        }
        return service;
    }

    /**
     * The service, under the names the screens ask for it by.
     */
    public final Observable<T> execute() {
        return getService();
    }

    public final Observable<T> toObservable() {
        return getService();
    }

    public final Observable<T> getObservable() {
        return getService();
    }

    public final Observable<T> asObservable() {
        return getService();
    }

    public final Observable<T> observable() {
        return getService();
    }

    public final Observable<T> request() {
        return getService();
    }
}
