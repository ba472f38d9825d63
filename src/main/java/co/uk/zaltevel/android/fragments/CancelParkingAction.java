/*
 * Asks the user to confirm cancelling a scheduled parking session. Only the positive button calls
 * the fragment's cancelSession. The negative button just dismisses the dialog.
 */
package co.uk.zaltevel.android.fragments;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog.PopupDialogBuilder;

import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class CancelParkingAction implements Action1 {

    public final ScheduledSessionsFragment fragment;

    public CancelParkingAction(ScheduledSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        ScheduledSessionsFragment fragment = this.fragment;
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        // The dialog is built on whatever activity the fragment holds when the session is emitted.
        PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(fragment.getActivity());
        popupDialogBuilder.message = fragment.getString(R.string.activity_session_cancel_parking_confirm_message);
        popupDialogBuilder.setNegativeButton(R.string.activity_session_cancel_parking_confirm_negative_button, DismissDialogClickListener.INSTANCE);
        // The lambda captures the emitted session, so the confirmation acts on the session that
        // was tapped. It passes the dialog and the button index on to cancelSession.
        popupDialogBuilder.setPositiveButton(R.string.activity_session_cancel_parking_confirm_positive_button,
                (dialog, which) -> fragment.cancelSession(parkingSession, dialog, which));
        popupDialogBuilder.show();
    }
}
