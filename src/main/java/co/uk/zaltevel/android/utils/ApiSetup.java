package co.uk.zaltevel.android.utils;

import co.uk.zaltevel.android.callbacks.MessageCallback;

import r.u.c;

public class ApiSetup {

    public interface Callback {
        void onSuccess();

        void onError();
    }

    public ApiSetup(MessageCallback callback) {
        // Setup runs as a side effect of construction.
        c.D();
    }
}
