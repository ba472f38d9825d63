/*
 * Shows a dismiss-only information dialog about third parties over the activity that hosts the
 * given StartEndDatesFragment.
 */
package co.uk.zaltevel.android.newbooking;

import android.view.View;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;

public final class ThirdPartyInfoClickListener implements View.OnClickListener {
    public final StartEndDatesFragment fragment;

    public ThirdPartyInfoClickListener(StartEndDatesFragment startEndDatesFragment) {
        this.fragment = startEndDatesFragment;
    }

    @Override
    public final void onClick(View view) {
        StartEndDatesFragment startEndDatesFragment = this.fragment;
        // Skips the dialog while the host activity is finishing; getActivity is called without a
        // null check, so the fragment must be attached when clicked.
        if (!startEndDatesFragment.getActivity().isFinishing()) {
            PopupDialog.PopupDialogBuilder alertDialogBuilder = new PopupDialog.PopupDialogBuilder(startEndDatesFragment.getActivity());
            alertDialogBuilder.title = startEndDatesFragment.getString(R.string.third_party);
            alertDialogBuilder.setMessage(R.string.third_party_info_dialog_message);
            alertDialogBuilder.setPositiveButton(R.string.dismiss, null);
            alertDialogBuilder.show();
        }
    }
}
