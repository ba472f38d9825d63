/*
 * Thin wrapper over the shared Crashlytics instance: attaches string or integer custom keys to
 * crash reports and records non-fatal exceptions.
 */
package co.uk.zaltevel.android.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashLogger {

    public void logStringValue(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void logIntegerValue(String key, Integer value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void logException(Throwable exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
