package co.uk.zaltevel.android.checkout;

import r.o.f;

public final class ErrorToFalse implements f {

    public static final ErrorToFalse INSTANCE = new ErrorToFalse();

    private ErrorToFalse() {
    }

    /**
     * Any throwable maps to Boolean.FALSE, whatever its type or message.
     */
    @Override
    public final Object call(Object throwable) {
        Throwable t = (Throwable)throwable;
        return Boolean.FALSE;
    }
}
