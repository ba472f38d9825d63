package co.uk.zaltevel.android.viewModels;

import app.events.RxHelper;

import rx.functions.Action1;

/**
 * Stateless, so one shared INSTANCE is used. The error goes to RxHelper's shared handler.
 */
public final class ErrorLogAction implements Action1<Throwable> {

    public static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {}

    @Override
    public final void call(Throwable error) {
        RxHelper.getErrorHandler().call(error);
    }
}
