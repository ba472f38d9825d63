package co.uk.zaltevel.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import rx.functions.Action1;

/**
 * Stateless Rx error action, shared through INSTANCE, that records each Throwable with Firebase
 * Crashlytics and neither rethrows nor shows anything.
 */
public final class StopParkingErrorAction implements Action1 {

    public static final StopParkingErrorAction INSTANCE = new StopParkingErrorAction();

    private StopParkingErrorAction() { }

    @Override
    public final void call(Object t) {
        FirebaseCrashlytics.getInstance().recordException((Throwable) t);
    }
}
