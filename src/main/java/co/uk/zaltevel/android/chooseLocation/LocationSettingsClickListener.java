/*
 * Opens the system location-source settings screen when the view is clicked, launching it from the
 * held nearby-location fragment so that fragment receives the result with request code 10.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class LocationSettingsClickListener implements View.OnClickListener {
  public final ChooseLocationNearbyFragment fragment;

  public LocationSettingsClickListener(ChooseLocationNearbyFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View it) {
    Fragment fragment = this.fragment;
    ChooseLocationNearbyFragment.Companion companion = ChooseLocationNearbyFragment.Companion;
    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
    fragment.startActivityForResult(intent, 10);
  }

}
