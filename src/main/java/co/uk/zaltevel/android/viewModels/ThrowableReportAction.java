package co.uk.zaltevel.android.viewModels;

import app.events.RxHelper;
import rx.functions.Action1;

/**
 * Shared stateless error callback. The throwable goes to RxHelper's shared handler.
 */
public final class ThrowableReportAction implements Action1<Throwable> {
    public static final ThrowableReportAction INSTANCE;

    static {
        INSTANCE = new ThrowableReportAction();
    }

    @Override
    public final void call(final Throwable t) {
        RxHelper.getErrorHandler().call(t);
    }

    private ThrowableReportAction() {
    }
}
