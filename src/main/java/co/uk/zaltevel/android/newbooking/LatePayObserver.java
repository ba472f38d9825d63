/*
 * LiveData observer that shows or hides the late-pay message view inside the zone details
 * fragment, based on a Boolean flag.
 */
package co.uk.zaltevel.android.newbooking;

import android.view.View;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;

public final class LatePayObserver implements Observer {

    public final ZoneDetailsFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        Boolean latePay = (Boolean) obj;
        // A null value counts as false. So true shows the message, while false or null hides it.
        boolean visible = latePay != null ? latePay.booleanValue() : false;
        // The view is looked up from the fragment's root view on each change, so that root view
        // must exist when a value arrives.
        this.fragment.getView().findViewById(R.id.LatePayMessage).setVisibility(
                visible ? View.VISIBLE : View.GONE
        );
    }

    public LatePayObserver(ZoneDetailsFragment zoneDetailsFragment) {
        this.fragment = zoneDetailsFragment;
    }

}
