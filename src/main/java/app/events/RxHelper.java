/*
 * Supplies a shared error callback that discards errors, plus a factory for subscribers whose only
 * action is routing errors to it.
 */
package app.events;

import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.internal.util.ActionSubscriber;

public class RxHelper {

    private static final String tag = RxHelper.class.getName();

    // Errors are swallowed.
    private static final Action1<Throwable> errorHandler = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {
        }
    };

    public static Action1<Throwable> getErrorHandler() {
        return errorHandler;
    }

    public static final int successCode = 0;

    public static <T> Subscriber<T> createObservable() {
        // Each call builds a new subscriber. onNext and onCompleted do nothing, and errors go to
        // the discarding handler.
        return new ActionSubscriber<>(Actions.empty(), errorHandler, Actions.empty());
    }
}
