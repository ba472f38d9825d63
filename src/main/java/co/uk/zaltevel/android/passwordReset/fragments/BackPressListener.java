/*
 * Turns a click into a back press on the activity the fragment returns, so the view acts like the
 * system back key.
 */
package co.uk.zaltevel.android.passwordReset.fragments;

import android.view.View;

import androidx.activity.ComponentActivity;

public final class BackPressListener implements View.OnClickListener {

    public final DeleteAccountFragment fragment;

    public BackPressListener(DeleteAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ComponentActivity activity = fragment.getActivity();
        // Does nothing when the fragment returns no activity.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
