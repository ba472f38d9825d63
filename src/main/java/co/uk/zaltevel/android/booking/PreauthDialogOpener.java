/*
 * Click listener for BookingConfirmActivity that shows a bottom sheet with the preauth dialog
 * title and message strings. It does nothing while the activity is finishing, and showNow adds the
 * sheet at once, tagged with the class's simple name.
 */
package co.uk.zaltevel.android.booking;

import android.view.View;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.TitledMessageBottomSheet;

public final class PreauthDialogOpener implements View.OnClickListener {
    public final BookingConfirmActivity activity;

    public PreauthDialogOpener(BookingConfirmActivity bookingConfirmActivity) {
        this.activity = bookingConfirmActivity;
    }

    @Override
    public final void onClick(View view) {
        BookingConfirmActivity bookingConfirmActivity = this.activity;
        if (!bookingConfirmActivity.isFinishing()) {
            new TitledMessageBottomSheet(bookingConfirmActivity.getString(R.string.preauth_dialog_title), bookingConfirmActivity.getString(R.string.preauth_dialog_message)).showNow(bookingConfirmActivity.getSupportFragmentManager(), TitledMessageBottomSheet.class.getSimpleName());
        }
    }
}
