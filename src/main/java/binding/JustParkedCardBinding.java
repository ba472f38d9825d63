package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.uk.zaltevel.android.R;

/**
 * View binding of res/layout/just_parked_card.xml, as the Android build would generate it.
 */
public final class JustParkedCardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton justParkedButton;

  private JustParkedCardBinding(@NonNull LinearLayout rootView, @NonNull RadioButton justParkedButton) {
    this.rootView = rootView;
    this.justParkedButton = justParkedButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JustParkedCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JustParkedCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.just_parked_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JustParkedCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.just_parked_button;
      RadioButton justParkedButton = rootView.findViewById(id);
      if (justParkedButton == null) {
        break missingId;
      }
      return new JustParkedCardBinding((LinearLayout) rootView, justParkedButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
