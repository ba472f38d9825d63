package evcharging.api.client.requests;

import rx.Observable;

/**
 * A call to the charge-point registry API; execute() gives the response stream.
 */
public abstract class EvRequest<T> {

    public abstract Observable<T> execute();
}
