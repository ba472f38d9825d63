/*
 * Dialog button handler that restarts the app at the main screen, whatever button was pressed.
 */
package co.uk.zaltevel.android.booking;

import android.content.DialogInterface;
import android.content.Intent;

import co.uk.zaltevel.android.MainActivity;

public final class ReturnToMainClickListener implements DialogInterface.OnClickListener {
    public final BookingConfirmActivity activity;

    public ReturnToMainClickListener(BookingConfirmActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(activity.getBaseContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task first, so the main screen
        // becomes its only activity and Back cannot return to the booking screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
