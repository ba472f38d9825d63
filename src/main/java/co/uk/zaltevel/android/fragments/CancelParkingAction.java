package co.uk.zaltevel.android.fragments;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog.PopupDialogBuilder;

import app.account.model.ParkingSession2;

public final class CancelParkingAction implements r.o.b {

    public final FutureSessionsFragment fragment;

    public CancelParkingAction(FutureSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        FutureSessionsFragment fragment = this.fragment;
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        PopupDialogBuilder popupDialogBuilder = new PopupDialogBuilder(fragment.getActivity());
        popupDialogBuilder.message = fragment.getString(R.string.activity_session_cancel_parking_confirm_message);
        popupDialogBuilder.setNegativeButton(R.string.activity_session_cancel_parking_confirm_negative_button, DismissDialogClickListener.INSTANCE);
        popupDialogBuilder.setPositiveButton(R.string.activity_session_cancel_parking_confirm_positive_button,
                (dialog, which) -> fragment.onCancelParkingConfirmed(parkingSession, dialog, which));
        popupDialogBuilder.show();
    }
}
