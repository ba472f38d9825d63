package co.uk.zaltevel.android.checkout;

import android.content.Context;
import android.text.TextUtils;

import co.uk.zaltevel.android.booking.ThreeDsCancelThrowable;
import co.uk.zaltevel.android.booking.ThreeDsCardinalThrowable;
import co.uk.zaltevel.android.booking.ThreeDsErrorThrowable;
import co.uk.zaltevel.android.booking.ThreeDsFailedThrowable;
import co.uk.zaltevel.android.booking.ThreeDsTimeoutThrowable;

import j.c.a.e.a;
import j.c.a.e.d;
import j.c.a.f.b;

import r.l_2;

/**
 * Each call to a(...) ends in exactly one call on callback: g with a payload string, or a with a
 * throwable.
 */
class ThreeDsCallback implements b {

    final l_2 callback;
    final ThreeDsChallenge challenge;

    ThreeDsCallback(ThreeDsChallenge self, l_2 callback) {
        this.challenge=self;
        this.callback = callback;
    }

    @Override
    public void a(Context context, d result, String payload) {
        // Codes are compared upper-cased. A null or empty code becomes "(none)" and falls through
        // to default.
        String actionCode = (!TextUtils.isEmpty(result.d()))
                ? result.d().toUpperCase()
                : "(none)";

        switch (actionCode) {

            case "SUCCESS":
                // SUCCESS with no payload is reported as an error, because there is nothing to
                // forward.
                if (!TextUtils.isEmpty(payload)) {
                    callback.g(payload);
                } else {
                    ThreeDsErrorThrowable t = new ThreeDsErrorThrowable(
                            result.f(),
                            result.d(),
                            challenge.reference
                    );
                    callback.a(t);
                }
                break;

            case "NOACTION":
                // NOACTION always succeeds. With no payload it emits an empty string, not null.
                if (!TextUtils.isEmpty(payload)) {
                    callback.g(payload);

                } else {

                    callback.g("");
                }
                break;

            case "ERROR":
                ThreeDsErrorThrowable error = new ThreeDsErrorThrowable(
                        result.f(),
                        result.d(),
                        challenge.reference);
                callback.a(error);
                break;

            case "FAILURE":
                ThreeDsFailedThrowable failure = new ThreeDsFailedThrowable(
                        result.f(),
                        result.d(),
                        challenge.reference);
                callback.a(failure);
                break;

            default:
                // For other codes, result.a() decides the outcome. Cancel and timeout get their
                // own throwables with no reference. Anything else carries the raw code and the
                // challenge reference.
                if (result.a() == a.CANCEL) {
                    // customer clicked cancel button
                    ThreeDsCancelThrowable t = new ThreeDsCancelThrowable();
                    callback.a(t);
                } else if (result.a() == a.TIMEOUT) {
                    ThreeDsTimeoutThrowable t = new ThreeDsTimeoutThrowable();
                    callback.a(t);
                } else {
                    ThreeDsCardinalThrowable t = new ThreeDsCardinalThrowable(
                            result.d(),
                            new Throwable(result.d()),
                            challenge.reference
                    );
                    callback.a(t);
                }
                break;
        }

    }
}
