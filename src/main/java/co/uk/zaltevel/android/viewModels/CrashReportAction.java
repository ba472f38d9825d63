package co.uk.zaltevel.android.viewModels;

import app.events.RxHelper;
import rx.functions.Action1;

/**
 * Stateless error callback shared as one instance. The throwable goes to RxHelper's shared handler.
 */
public final class CrashReportAction implements Action1<Throwable> {
    public static final CrashReportAction INSTANCE;

    static {
        INSTANCE = new CrashReportAction();
    }

    @Override
    public final void call(final Throwable t) {
        RxHelper.getErrorHandler().call(t);
    }

    private CrashReportAction() {
    }
}
