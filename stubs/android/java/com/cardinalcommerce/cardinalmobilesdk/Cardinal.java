/*
 * Stand-in for the Cardinal Commerce 3-D Secure SDK (com.cardinalcommerce:cardinalmobilesdk), which
 * Maven Central does not serve. Members: those the app calls. No 3-D Secure server or card issuer
 * can be reached from this machine: set-up opens a local device session (a fresh consumer session
 * id, as the SDK's device data collection would return) and a challenge, which needs the issuer's
 * page, ends with an ERROR validation that says so.
 */
package com.cardinalcommerce.cardinalmobilesdk;

import android.app.Activity;
import android.content.Context;

import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver;

import java.util.UUID;

public class Cardinal {
    private static Cardinal instance;

    private CardinalConfigurationParameters parameters;

    public static synchronized Cardinal getInstance() {
        if (instance == null) {
            instance = new Cardinal();
        }
        return instance;
    }

    public void configure(Context context, CardinalConfigurationParameters parameters) {
        this.parameters = parameters;
    }

    public void init(String serverJwt, CardinalInitService listener) {
        if (parameters == null) {
            listener.onValidated(new ValidateResponse(false, CardinalActionCode.ERROR, 10001, "Cardinal is not configured"), null);
        } else if (serverJwt == null || serverJwt.isEmpty()) {
            listener.onValidated(new ValidateResponse(false, CardinalActionCode.ERROR, 10002, "No set-up token"), null);
        } else {
            listener.onSetupCompleted(UUID.randomUUID().toString());
        }
    }

    public void cca_continue(String transactionId, String payload, Activity activity, CardinalValidateReceiver receiver) {
        receiver.onValidated(activity, new ValidateResponse(false, CardinalActionCode.ERROR, 10003,
                "The card issuer's 3-D Secure page cannot be reached"), null);
    }
}
