/*
 * Shows a help dialog on the mobile verification screen using PopupDialog's builder. It offers a
 * dismiss button and a call-us button, and the call-us button hands the press back to the
 * activity's onCallUsClicked.
 */
package co.uk.zaltevel.android;

import android.content.DialogInterface;
import android.view.View;

import co.uk.zaltevel.android.dialogs.PopupDialog;

import java.util.Objects;

public final class ProblemsRegisteringClickListener implements View.OnClickListener {

    public final VerifyMobileActivity verifyMobileActivity;

    public ProblemsRegisteringClickListener(VerifyMobileActivity verifyMobileActivity) {
        this.verifyMobileActivity = verifyMobileActivity;
    }

    @Override
    public final void onClick(View view) {
        VerifyMobileActivity verifyMobileActivity = this.verifyMobileActivity;
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(verifyMobileActivity);
        builder.title = verifyMobileActivity.getString(R.string.dialog_problems_registering_title);
        Object[] objArr = new Object[1];
        Objects.requireNonNull(PaymentDefaults.helper);
        objArr[0] = "020 7946 0000";
        // The message resource takes one format argument, supplied as objArr's single element. The
        // same number string is also formatted into the positive button's label below, so the two
        // must be kept in step.
        builder.message = verifyMobileActivity.getString(R.string.dialog_problems_registering_message, objArr);
        builder.setNegativeButton(R.string.dismiss, null);
        String string = verifyMobileActivity.getString(R.string.activity_error_call_us, "020 7946 0000");
        DialogInterface.OnClickListener listener = (dialog, which) -> verifyMobileActivity.onCallUsClicked(dialog, which);
        builder.positiveText = string;
        builder.positiveListener = listener;
        // The title, message and both buttons must be set on the builder before show, which builds
        // and displays the dialog in one step.
        builder.show();
    }
}
