/*
 * Rx action that opens the corporate web page from the vehicle details fragment, whatever value
 * triggered it.
 */
package co.uk.zaltevel.android.newbooking;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import co.uk.zaltevel.android.R;

import rx.functions.Action1;

public final class CorporateUrlAction implements Action1 {
    public final FragmentVehicleDetails fragment;

    public CorporateUrlAction(FragmentVehicleDetails fragmentVehicleDetails) {
        this.fragment = fragmentVehicleDetails;
    }

    @Override
    public final void call(Object obj) {
        // The URL comes from the corporate_url string resource. resolveActivity checks that some
        // installed app can handle the VIEW intent before it is started.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.fragment.getString(R.string.corporate_url)));
        if (intent.resolveActivity(this.fragment.requireContext().getPackageManager()) != null) {
            this.fragment.startActivity(intent);
        } else {
            // With no app to open it, a short toast names the URL in the corporate_url_no_browser
            // message.
            Toast.makeText(this.fragment.getContext(),
                    this.fragment.getString(R.string.corporate_url_no_browser, this.fragment.getString(R.string.corporate_url)), Toast.LENGTH_SHORT).show();
        }
    }
}
