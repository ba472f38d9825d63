package co.uk.zaltevel.android.viewModels;

import app.events.RxHelper;

import rx.functions.Action1;

/**
 * Stateless, so one shared INSTANCE is used. The error goes to RxHelper's shared handler.
 */
public final class CrashLogAction2 implements Action1 {

    public static final CrashLogAction2 INSTANCE = new CrashLogAction2();

    private CrashLogAction2() {}

    @Override
    public final void call(Object obj) {
        RxHelper.getErrorHandler().call((Throwable) obj);
    }
}
