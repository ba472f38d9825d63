/*
 * Click listener that opens the phone dialer with the given IVR number filled in. It acts only
 * while the fragment's activity exists and is not finishing. The dialer opens with the number
 * ready and places no call by itself.
 */
package co.uk.zaltevel.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class IvrDialListener implements View.OnClickListener {

    public final AboutFragment fragment;

    /**
     * The number to dial. A null or empty value makes the click do nothing.
     */
    public final String ivrNumber;

    public IvrDialListener(AboutFragment fragment, String ivrNumber) {
        this.fragment = fragment;
        this.ivrNumber = ivrNumber;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        String ivrNumber = this.ivrNumber;
        Activity activity = fragment.getActivity();
        boolean isActive = false;
        // isActive is true only when the activity is non-null and not finishing. activeActivity
        // below carries the same result as a nullable value.
        if (activity != null && !activity.isFinishing()) {
            isActive = true;
        }
        Activity activeActivity = null;
        if (isActive) {
            activeActivity = activity;
        }
        if (activeActivity != null) {
            Intent intent = null;
            // true ^ x equals !x, so an intent is built only for a non-empty number. For example,
            // "0123" becomes the URI tel:0123.
            if (true ^ TextUtils.isEmpty(ivrNumber)) {
                intent = new Intent("android.intent.action.DIAL");
                StringBuilder sb = new StringBuilder();
                sb.append("tel:");
                sb.append(ivrNumber);
                intent.setData(Uri.parse(sb.toString()));
            }
            if (intent != null) {
                // The intent is started from the fragment, not from the activity.
                fragment.startActivity(intent);
            }
        }
    }
}
