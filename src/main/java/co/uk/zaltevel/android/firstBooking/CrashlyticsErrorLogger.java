/*
 * Reports every throwable it receives to Firebase Crashlytics as a non-fatal exception, and one
 * stateless shared INSTANCE serves as an RxJava error action.
 */
package co.uk.zaltevel.android.firstBooking;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import rx.functions.Action1;

public final class CrashlyticsErrorLogger implements Action1<Throwable> {
    public static final co.uk.zaltevel.android.firstBooking.CrashlyticsErrorLogger INSTANCE = new co.uk.zaltevel.android.firstBooking.CrashlyticsErrorLogger();

    private CrashlyticsErrorLogger() {
    }

    @Override // rx.functions.Action1
    public final void call(Throwable error) {
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
