package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.uk.zaltevel.android.R;

/**
 * View binding of res/layout/confirm_exit_fragment.xml, as the Android build would generate it.
 */
public final class ConfirmExitFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConfirmExitCardBinding confirmExitCard;

  @NonNull
  public final JustParkedCardBinding justParkedCard;

  private ConfirmExitFragmentBinding(@NonNull LinearLayout rootView, @NonNull ConfirmExitCardBinding confirmExitCard, @NonNull JustParkedCardBinding justParkedCard) {
    this.rootView = rootView;
    this.confirmExitCard = confirmExitCard;
    this.justParkedCard = justParkedCard;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmExitFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmExitFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.confirm_exit_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmExitFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.confirm_exit_card;
      View confirmExitCardView = rootView.findViewById(id);
      if (confirmExitCardView == null) {
        break missingId;
      }
      ConfirmExitCardBinding confirmExitCard = ConfirmExitCardBinding.bind(confirmExitCardView);
      id = R.id.just_parked_card;
      View justParkedCardView = rootView.findViewById(id);
      if (justParkedCardView == null) {
        break missingId;
      }
      JustParkedCardBinding justParkedCard = JustParkedCardBinding.bind(justParkedCardView);
      return new ConfirmExitFragmentBinding((LinearLayout) rootView, confirmExitCard, justParkedCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
