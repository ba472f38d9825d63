package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.uk.zaltevel.android.R;

/**
 * View binding of res/layout/fragment_first_booking_scan_ticket.xml, as the Android build would generate it.
 */
public final class FragmentFirstBookingScanTicketBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView flashButton;

  private FragmentFirstBookingScanTicketBinding(@NonNull LinearLayout rootView, @NonNull ImageView flashButton) {
    this.rootView = rootView;
    this.flashButton = flashButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstBookingScanTicketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstBookingScanTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_first_booking_scan_ticket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstBookingScanTicketBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.flash_button;
      ImageView flashButton = rootView.findViewById(id);
      if (flashButton == null) {
        break missingId;
      }
      return new FragmentFirstBookingScanTicketBinding((LinearLayout) rootView, flashButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
