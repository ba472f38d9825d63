/*
 * Declares a Callback interface with onSuccess and onError hooks; creating an ApiSetup takes a
 * MessageCallback.
 */
package co.uk.zaltevel.android.utils;

import co.uk.zaltevel.android.callbacks.MessageCallback;

import rx.subjects.PublishSubject;

public class ApiSetup {

    public interface Callback {
        void onSuccess();

        void onError();
    }

    public ApiSetup(MessageCallback callback) {
        PublishSubject.create();
    }
}
