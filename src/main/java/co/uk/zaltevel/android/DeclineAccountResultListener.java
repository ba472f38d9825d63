/*
 * Handles the decline button of a registration dialog by sending the account identifier back to
 * RegisterActivity's caller under result code 142, then closing the screen.
 */
package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class DeclineAccountResultListener implements DialogInterface.OnClickListener {

    public final RegisterActivity registerActivity;

    public final String accountIdentifier;

    public DeclineAccountResultListener(RegisterActivity registerActivity, String accountIdentifier) {
        this.registerActivity = registerActivity;
        this.accountIdentifier = accountIdentifier;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.registerActivity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intent intent = new Intent();
        intent.putExtra("AccountIdentifier", this.accountIdentifier);
        // Uses the same extra key as the confirm listener, so only result code 142 tells the
        // caller which button was pressed. It must be set before finish to be delivered.
        activity.setResult(142, intent);
        activity.finish();
    }
}
