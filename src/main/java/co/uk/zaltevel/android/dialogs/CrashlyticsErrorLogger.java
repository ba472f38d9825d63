/*
 * Shared stateless Rx action that sends each Throwable it receives to Crashlytics as a non-fatal
 * report. The cast means it must only receive Throwables.
 */
package co.uk.zaltevel.android.dialogs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import rx.functions.Action1;

public final class CrashlyticsErrorLogger implements Action1 {
    public static final CrashlyticsErrorLogger INSTANCE = new CrashlyticsErrorLogger();

    private CrashlyticsErrorLogger() {
    }

    @Override
    public final void call(Object obj) {
        FirebaseCrashlytics.getInstance().recordException((Throwable) obj);
    }
}
