/*
 * Handles the confirm button of a registration dialog. It returns the account identifier to
 * whatever started RegisterActivity under result code 143, then closes the screen.
 */
package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmAccountResultListener implements DialogInterface.OnClickListener {

    public final RegisterActivity registerActivity;

    public final String accountIdentifier;

    public ConfirmAccountResultListener(RegisterActivity registerActivity, String accountIdentifier) {
        this.registerActivity = registerActivity;
        this.accountIdentifier = accountIdentifier;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.registerActivity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intent intent = new Intent();
        intent.putExtra("AccountIdentifier", this.accountIdentifier);
        // setResult must come before finish for the code and extra to be delivered. Code 143 is
        // the only thing that tells this outcome apart from the decline listener's 142.
        activity.setResult(143, intent);
        activity.finish();
    }
}
