/*
 * Dialog button handler that hides the soft keyboard for the given EditText, then dismisses the
 * dialog. The button index is ignored, so the same action runs for any button it is attached to.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import co.uk.zaltevel.android.utils.UiUtils;

public final class HideKeyboardOnClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final EditText editText;

    public HideKeyboardOnClickListener(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        UiUtils.hideKeyboardFromView(this.context, this.editText);
        dialogInterface.dismiss();
    }
}
