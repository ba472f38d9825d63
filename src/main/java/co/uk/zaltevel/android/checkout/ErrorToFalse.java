/*
 * Maps any throwable to Boolean.FALSE, so an error can become a false value; one shared stateless
 * instance.
 */
package co.uk.zaltevel.android.checkout;

import rx.functions.Func1;

public final class ErrorToFalse implements Func1 {

    public static final ErrorToFalse INSTANCE = new ErrorToFalse();

    private ErrorToFalse() {
    }

    @Override
    public final Object call(Object throwable) {
        Throwable t = (Throwable)throwable;
        return Boolean.FALSE;
    }
}
