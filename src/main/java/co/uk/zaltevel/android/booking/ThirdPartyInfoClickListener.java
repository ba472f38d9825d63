/*
 * On click, shows a popup with the third-party title and explanation from string resources and a
 * single dismiss button.
 */
package co.uk.zaltevel.android.booking;

import android.view.View;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;

public final class ThirdPartyInfoClickListener implements View.OnClickListener {
    public final BookingConfirmActivity activity;

    public ThirdPartyInfoClickListener(BookingConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Nothing is shown once the activity is finishing, so the popup is never attached to a
        // closing screen.
        if (!activity.isFinishing()) {
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
            builder.title = activity.getString(R.string.third_party);
            builder.setMessage(R.string.third_party_info_dialog_message);
            builder.setPositiveButton(R.string.dismiss, null);
            builder.show();
        }
    }
}
