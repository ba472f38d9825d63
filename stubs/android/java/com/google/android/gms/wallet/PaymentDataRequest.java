/*
 * Stand-in for PaymentDataRequest of play-services-wallet, which Maven Central does not serve.
 * Members: those the app calls. It holds the request JSON.
 */
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
