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
 * View binding of res/layout/confirm_exit_card.xml, as the Android build would generate it.
 */
public final class ConfirmExitCardBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton confirmExitButton;

  private ConfirmExitCardBinding(@NonNull LinearLayout rootView, @NonNull RadioButton confirmExitButton) {
    this.rootView = rootView;
    this.confirmExitButton = confirmExitButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmExitCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmExitCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.confirm_exit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmExitCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.confirm_exit_button;
      RadioButton confirmExitButton = rootView.findViewById(id);
      if (confirmExitButton == null) {
        break missingId;
      }
      return new ConfirmExitCardBinding((LinearLayout) rootView, confirmExitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
