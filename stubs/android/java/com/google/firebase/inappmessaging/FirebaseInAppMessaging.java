/*
 * Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging-display is
 * not on Maven Central). Members: those the app calls. The campaigns come from Google's servers,
 * which are not reached from here, so no message is ever shown; the suppression flag is kept (and
 * read back with areMessagesSuppressed, as in the SDK).
 */
package com.google.firebase.inappmessaging;

import androidx.annotation.NonNull;

public class FirebaseInAppMessaging {

    private static FirebaseInAppMessaging instance;

    private boolean messagesSuppressed;

    @NonNull
    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public void setMessagesSuppressed(@NonNull Boolean areMessagesSuppressed) {
        messagesSuppressed = areMessagesSuppressed;
    }

    public boolean areMessagesSuppressed() {
        return messagesSuppressed;
    }
}
