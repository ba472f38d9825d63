package co.uk.zaltevel.android.viewModels;

import evcharging.api.client.utils.RxErrors;

import rx.functions.Action1;

/**
 * Stateless error callback kept as one shared instance. The throwable is logged.
 */
public final class ErrorLogAction2 implements Action1<Throwable> {
    public static final ErrorLogAction2 INSTANCE;

    static {
        INSTANCE = new ErrorLogAction2();
    }

    @Override
    public final void call(final Throwable t) {
        RxErrors.errorHandler().call(t);
    }

    private ErrorLogAction2() {
    }
}
