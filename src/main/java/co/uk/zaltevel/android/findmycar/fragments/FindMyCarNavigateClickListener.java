/*
 * Click listener that, on each click, finds the NavController hosting the held
 * FindMyCarViewLocationFragment and follows the action leading to the set-location destination.
 */
package co.uk.zaltevel.android.findmycar.fragments;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import co.uk.zaltevel.android.R;

public final  class FindMyCarNavigateClickListener implements View.OnClickListener {
    public final FindMyCarViewLocationFragment fragment;

    @Override public final void onClick(View view) {
        final FindMyCarViewLocationFragment fragment = this.fragment;
        // findNavController throws IllegalStateException if the fragment is not within a
        // NavHostFragment.
        final NavController controller = NavHostFragment.findNavController(fragment);
        controller.navigate(R.id.action_findMyCarViewFragment_to_findMyCarSetFragment, null);
    }

    public FindMyCarNavigateClickListener(FindMyCarViewLocationFragment fragment) {
        this.fragment = fragment;
    }
}
