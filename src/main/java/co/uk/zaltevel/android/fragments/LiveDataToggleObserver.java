package co.uk.zaltevel.android.fragments;

import androidx.fragment.app.Fragment;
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
        OnOffToggleView onOffToggleView = this.toggle;
        LiveData liveData = this.liveData;
        Fragment fragment = this.fragment;
        Boolean valueOf = (Boolean) obj;
        if (valueOf != null) {
            onOffToggleView.setSelected(valueOf.booleanValue());
            // This removes every observer tied to the view lifecycle owner on this LiveData, not
            // just this one.
            liveData.removeObservers(fragment.getViewLifecycleOwner());
        }
    }
}
