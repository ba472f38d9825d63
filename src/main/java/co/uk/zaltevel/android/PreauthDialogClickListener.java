/*
 * Shows a TitledMessageBottomSheet with the preauth dialog title and message strings when a view
 * in SessionDetailsActivity is clicked.
 */
package co.uk.zaltevel.android;

import android.view.View;

import co.uk.zaltevel.android.dialogs.TitledMessageBottomSheet;

public final class PreauthDialogClickListener implements View.OnClickListener {
    public final SessionDetailsActivity activity;

    public PreauthDialogClickListener(SessionDetailsActivity sessionDetailsActivity) {
        this.activity = sessionDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        String title = activity.getString(R.string.preauth_dialog_title);
        String message = activity.getString(R.string.preauth_dialog_message);
        // showNow commits the sheet at once rather than queuing it, and the sheet class's simple
        // name becomes the fragment tag in the activity's support fragment manager.
        new TitledMessageBottomSheet(title, message)
                .showNow(activity.getSupportFragmentManager(), TitledMessageBottomSheet.class.getSimpleName());
    }
}
