package co.uk.zaltevel.android.viewModels;

import rx.functions.Action1;

/**
 * Stateless, so one shared INSTANCE is used. The argument is ignored.
 */
public final class CrashLogAction implements Action1 {

    public static final CrashLogAction INSTANCE = new CrashLogAction();

    private CrashLogAction() {}

    @Override
    public final void call(Object obj) {
        i.a.a.d.a.b();
    }
}
