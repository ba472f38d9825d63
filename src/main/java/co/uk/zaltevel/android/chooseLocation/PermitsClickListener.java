/*
 * Opens the permits web page in a Chrome Custom Tab when clicked, using a URL made by joining a
 * base address with a permits path.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.utils.ChromeCustomTabLauncher;

import kotlin.jvm.internal.Intrinsics;

public final class PermitsClickListener implements View.OnClickListener {
  public final PermitsFragment fragment;

  public PermitsClickListener(PermitsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View it) {
    Fragment fragment = this.fragment;
    // The tab opens only while the fragment is attached to an activity that is not finishing;
    // otherwise the click does nothing.
    if(fragment.getActivity() != null) {

      Activity activity = fragment.getActivity();
      if (activity != null && !activity.isFinishing()) {
        ChromeCustomTabLauncher chromeCustomTabLauncher = new ChromeCustomTabLauncher();
        chromeCustomTabLauncher.openUrl(fragment.getActivity(), Intrinsics.stringPlus("https://www.parking.example", "/permits"));
      }
    }
  }

}
