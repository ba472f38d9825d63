/*
 * Gives the app one shared In-App Messaging entry point. Its first getInstance call creates both
 * the manager and a static helper and initializes Firebase through that helper. getInAppMessaging
 * reads the helper, so getInstance must have been called first or the static helper is still null.
 */
package co.uk.zaltevel.android.inappmessaging;

import android.content.Context;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

public class InAppMessagingManager {

    private static InAppMessagingManager instance;
    private static InAppMessagingHelper helper;

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore the argument.
     */
    public static InAppMessagingManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppMessagingManager();
            helper = new InAppMessagingHelper();
            helper.initialize(context);
        }

        return instance;
    }

    public FirebaseInAppMessaging getInAppMessaging() {
        return helper.getInAppMessaging();
    }
}
