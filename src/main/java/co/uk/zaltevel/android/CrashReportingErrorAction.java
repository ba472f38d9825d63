/*
 * Rx error action that records each Throwable it receives with Firebase Crashlytics. The
 * constructor is private, so the one stateless INSTANCE serves every use.
 */
package co.uk.zaltevel.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import rx.functions.Action1;

public final class CrashReportingErrorAction implements Action1 {

    public static final CrashReportingErrorAction INSTANCE = new CrashReportingErrorAction();

    private CrashReportingErrorAction() { }

    @Override
    public final void call(Object t) {
        FirebaseCrashlytics.getInstance().recordException((Throwable) t);
    }
}
