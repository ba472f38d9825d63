/*
 * Opens the autopay management screen for one registration when its view is clicked. The fragment
 * and registration are fixed at construction, and on each click AutoPayActivity's companion builds
 * the management intent, which the fragment then starts.
 */
package co.uk.zaltevel.android.newbooking;

import android.content.Context;
import android.view.View;

import app.account.model.AutoPayRegistration;

import co.uk.zaltevel.android.autopay.AutoPayActivity;

public final class AutopayManageClickListener implements View.OnClickListener {
    public final FragmentAutopay fragment;
    public final AutoPayRegistration manageRequest;

    public AutopayManageClickListener(FragmentAutopay fragmentAutopay, AutoPayRegistration autoPayRegistration) {
        this.fragment = fragmentAutopay;
        this.manageRequest = autoPayRegistration;
    }

    @Override
    public final void onClick(View view) {
        FragmentAutopay fragmentAutopay = this.fragment;
        AutoPayRegistration autoPayRegistration = this.manageRequest;
        AutoPayActivity.Companion companion = AutoPayActivity.Companion;
        // requireContext throws IllegalStateException if the fragment is no longer attached, so a
        // click after detach ends here and starts nothing.
        Context requireContext = fragmentAutopay.requireContext();
        fragmentAutopay.startActivity(companion.getIntentForManagement(requireContext, autoPayRegistration));
    }
}
