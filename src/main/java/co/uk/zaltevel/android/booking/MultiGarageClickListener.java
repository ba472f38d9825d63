/*
 * Reacts to an emitted access point by asking the user to confirm that garage; on confirm it
 * passes the access point, the dialog and the pressed button to the activity's selectGarage.
 */
package co.uk.zaltevel.android.booking;

import android.text.Html;

import app.model.AccessPoint;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;

import rx.functions.Action1;

public final class MultiGarageClickListener implements Action1 {
    public final BookingConfirmActivity activity;

    public MultiGarageClickListener(BookingConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object obj) {
        // The raw Action1 receives Object, so anything other than an AccessPoint fails here with
        // ClassCastException.
        AccessPoint accessPoint = (AccessPoint) obj;
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        builder.setTitle(R.string.activity_booking_confirm_garage_title);
        // The garage description is formatted into the string resource and the result is parsed as
        // HTML.
        builder.message = Html.fromHtml(activity.getString(R.string.activity_booking_confirm_multi_garage_message, accessPoint.getDescription()));
        builder.setPositiveButton(R.string.activity_booking_confirm_garage_positive_button,
                (dialog, which) -> activity.selectGarage(accessPoint, dialog, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
