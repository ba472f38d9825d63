/*
 * One-shot LiveData observer that copies the first non-null Boolean into the on/off toggle's
 * selected state and then stops observing.
 */
package co.uk.zaltevel.android.fragments;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.widgets.OnOffToggleView;

public final class LiveDataToggleObserver implements Observer {

    public final OnOffToggleView toggle;

    public final LiveData liveData;

    public final SmsNotificationsFragment fragment;

    public LiveDataToggleObserver(OnOffToggleView toggle, LiveData liveData, SmsNotificationsFragment fragment) {
        this.toggle = toggle;
        this.liveData = liveData;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        Boolean isOn = (Boolean) obj;
        // Null values are skipped, so the observer stays attached until a real value arrives.
        if (isOn != null) {
            this.toggle.setSelected(isOn.booleanValue());
            // This removes every observer on this LiveData tied to the fragment's view lifecycle
            // owner, not only this one, so later changes no longer move the toggle.
            this.liveData.removeObservers(this.fragment.getViewLifecycleOwner());
        }
    }
}
