/*
 * Dialog button handler that hides the soft keyboard for the given input field and then dismisses
 * the dialog; the button index is ignored, so it acts the same for whichever button it is attached
 * to.
 */
package co.uk.zaltevel.android.booking;

import android.content.DialogInterface;
import android.widget.EditText;

import co.uk.zaltevel.android.utils.UiUtils;

public final class ConfirmTouchListener implements DialogInterface.OnClickListener {
    public final BookingFinishActivity activity;
    public final EditText input;

    public ConfirmTouchListener(BookingFinishActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        UiUtils.hideKeyboardFromView(activity, input);
        dialogInterface.dismiss();
    }
}
