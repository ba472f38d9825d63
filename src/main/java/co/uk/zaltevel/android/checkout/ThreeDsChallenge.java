package co.uk.zaltevel.android.checkout;

import android.app.Activity;

import j.c.a.a;

import r.f;

public class ThreeDsChallenge {
    private final a sdk;
    private final String processorId;
    private final String transactionId;
    /**
     * Package-visible so ThreeDsCallback can attach it to the throwables it reports.
     */
    final String reference;

    public ThreeDsChallenge(a sdk, String processorId, String transactionId, String referenceId) {
        this.sdk = sdk;
        this.processorId = processorId;
        this.transactionId = transactionId;
        this.reference=referenceId;
    }

    /**
     * Each subscription calls sdk.a, and ThreeDsCallback reports the result to that subscriber.
     */
    public f<String> start(final Activity activity) {
        return f.c(subscriber -> sdk.a(processorId, transactionId, activity, new ThreeDsCallback(this, subscriber)));
    }

}
