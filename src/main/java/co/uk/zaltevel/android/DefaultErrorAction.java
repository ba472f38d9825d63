/*
 * Stateless Rx error action, shared through INSTANCE, that passes each Throwable to the handler
 * RxHelper.getErrorHandler returns at the time of the call.
 */
package co.uk.zaltevel.android;

import app.events.RxHelper;

import rx.functions.Action1;

public final class DefaultErrorAction implements Action1 {

    public static final DefaultErrorAction INSTANCE = new DefaultErrorAction();

    private DefaultErrorAction() { }

    @Override
    public final void call(Object obj) {
        RxHelper.getErrorHandler().call((Throwable) obj);
    }
}
