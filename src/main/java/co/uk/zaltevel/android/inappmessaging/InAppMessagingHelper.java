package co.uk.zaltevel.android.inappmessaging;

import android.content.Context;

import com.google.firebase.g_2;
import com.google.firebase.inappmessaging.r_2;

public class InAppMessagingHelper {

    private r_2 inAppMessaging;

    /**
     * Returns null until initialize has run.
     */
    public r_2 getInAppMessaging() {
        return inAppMessaging;
    }

    public void initialize(Context context) {
        // This runs before i() is called on the next line.
        g_2.n(context);
        inAppMessaging = com.google.firebase.g_2.i()
                .g(r_2.class);
    }

}
