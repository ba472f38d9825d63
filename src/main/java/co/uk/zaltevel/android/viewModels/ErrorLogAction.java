package co.uk.zaltevel.android.viewModels;

import rx.functions.Action1;

/**
 * Stateless, so one shared INSTANCE is used. The argument is ignored.
 */
public final class ErrorLogAction implements Action1 {

    public static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {}

    @Override
    public final void call(Object obj) {
        i.a.a.d.a.b();
    }
}
