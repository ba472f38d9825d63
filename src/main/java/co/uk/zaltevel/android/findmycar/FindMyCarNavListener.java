/*
 * Adapts a NavController destination listener into a call on FindMyCarActivity, holding the
 * activity it was built with.
 */
package co.uk.zaltevel.android.findmycar;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

/**
 * Forwards navigation destination changes to FindMyCarActivity.
 */
public final class FindMyCarNavListener implements NavController.OnDestinationChangedListener {
    public final FindMyCarActivity activity;

    @Override public final void onDestinationChanged(NavController navController, NavDestination s, Bundle args) {
        // The static handler takes the activity as its first argument, alongside the unchanged
        // controller, destination and arguments.
        FindMyCarActivity.handleDestinationChanged(activity, navController, s, args);
    }

    public FindMyCarNavListener(FindMyCarActivity activity) {
        this.activity = activity;
    }
}
