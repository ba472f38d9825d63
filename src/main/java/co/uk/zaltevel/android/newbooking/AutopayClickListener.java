/*
 * Click listener that opens the autopay onboarding screen for a FragmentAutopay.
 */
package co.uk.zaltevel.android.newbooking;

import android.content.Intent;
import android.view.View;

import co.uk.zaltevel.android.autopay.AutoPayOnboardingActivity;

public final class AutopayClickListener implements View.OnClickListener {
    public final FragmentAutopay fragment;

    public AutopayClickListener(FragmentAutopay fragmentAutopay) {
        this.fragment = fragmentAutopay;
    }

    @Override
    public final void onClick(View view) {
        // The activity is started through the host activity with request code 5, so the result
        // goes to that activity's onActivityResult. requireActivity throws if the fragment is no
        // longer attached.
        this.fragment.requireActivity().startActivityForResult(new Intent(this.fragment.getActivity(), AutoPayOnboardingActivity.class), 5);
    }
}
