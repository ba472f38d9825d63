/*
 * Wraps Firebase start-up so that the In-App Messaging instance is fetched only after the default
 * Firebase app has been initialized with the given context. The getter returns null until
 * initialize has run.
 */
package co.uk.zaltevel.android.inappmessaging;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

public class InAppMessagingHelper {

    /**
     * Stays null until initialize is called, and is set again on each further call.
     */
    private FirebaseInAppMessaging inAppMessaging;

    public FirebaseInAppMessaging getInAppMessaging() {
        return inAppMessaging;
    }

    public void initialize(Context context) {
        // This runs before getInstance() is called on the next line.
        FirebaseApp.initializeApp(context);
        inAppMessaging = FirebaseInAppMessaging.getInstance();
    }

}
