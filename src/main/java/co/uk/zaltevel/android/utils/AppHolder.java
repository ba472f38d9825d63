/*
 * Keeps one process-wide SavedParcelableState in a static field, null until set, which any code
 * reads or replaces through the static accessors.
 */
package co.uk.zaltevel.android.utils;

import co.uk.zaltevel.android.payment.SavedParcelableState;

public class AppHolder {
    private static SavedParcelableState session = null;

    public static SavedParcelableState getSession() {
        return session;
    }

    public static void setSession(SavedParcelableState session) {
        AppHolder.session = session;
    }
}
