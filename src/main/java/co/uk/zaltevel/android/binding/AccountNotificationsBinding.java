/*
 * Inflates the account notifications layout and exposes its tab strip, pager and toolbar as final
 * fields; instances come only from the static inflate method. inflate looks the three views up in
 * order and throws with the name of the first missing ID, so a returned binding always has every
 * field set.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import co.uk.zaltevel.android.R;

import com.google.android.material.tabs.TabLayout;

public final class AccountNotificationsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout notificationTabs;

  @NonNull
  public final ViewPager2 notificationsPager;

  @NonNull
  public final Toolbar toolbar;

  private AccountNotificationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout notificationTabs, @NonNull ViewPager2 notificationsPager,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.notificationTabs = notificationTabs;
    this.notificationsPager = notificationsPager;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and not attached, so the caller must attach getRoot() itself.
    View rootView = inflater.inflate(R.layout.activity_account_notifications, null, false);
    int id;
    missingId: {
      // Lookups run tabs, then pager, then toolbar. id keeps the ID of the current attempt so the
      // throw below can name it.
      id = R.id.notification_tabs;
      TabLayout notificationTabs = rootView.findViewById(R.id.notification_tabs);
      if (notificationTabs == null) {
        break missingId;
      }

      id = R.id.notifications_pager;
      ViewPager2 notificationsPager = rootView.findViewById(R.id.notifications_pager);
      if (notificationsPager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // The layout's root element must be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new AccountNotificationsBinding((ConstraintLayout) rootView, notificationTabs,
          notificationsPager, toolbar);
    }
    // For example, if the tabs are found but the pager is not, id is still
    // R.id.notifications_pager here and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
