package evcharging.api.client.utils;

import android.util.Log;

import rx.functions.Action1;

/**
 * The error end of a subscription whose failure only needs to be logged.
 */
public final class RxErrors {
    private static final String TAG = "RxErrors";
    private static final Action1<Throwable> ERROR_HANDLER = throwable -> Log.w(TAG, "Request failed", throwable);

    private RxErrors() {
    }

    public static Action1<Throwable> errorHandler() {
        return ERROR_HANDLER;
    }
}
