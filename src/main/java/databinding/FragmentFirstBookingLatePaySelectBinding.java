package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.binding.ProgressIncludeBinding;
import co.uk.zaltevel.android.widgets.InformationMessageView;

/**
 * View binding of res/layout/fragment_first_booking_late_pay_select.xml, as the Android build would generate it.
 */
public final class FragmentFirstBookingLatePaySelectBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LatePayOptionBinding latePayOption;

  @NonNull
  public final InformationMessageView informationMessageView;

  @NonNull
  public final TextView subtext;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final ProgressIncludeBinding progressLayout;

  private FragmentFirstBookingLatePaySelectBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content, @NonNull TextView descriptionText, @NonNull LatePayOptionBinding latePayOption, @NonNull InformationMessageView informationMessageView, @NonNull TextView subtext, @NonNull Button skipButton, @NonNull ProgressIncludeBinding progressLayout) {
    this.rootView = rootView;
    this.content = content;
    this.descriptionText = descriptionText;
    this.latePayOption = latePayOption;
    this.informationMessageView = informationMessageView;
    this.subtext = subtext;
    this.skipButton = skipButton;
    this.progressLayout = progressLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstBookingLatePaySelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstBookingLatePaySelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_first_booking_late_pay_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstBookingLatePaySelectBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      LinearLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }
      id = R.id.description_text;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }
      id = R.id.late_pay_option;
      View latePayOptionView = rootView.findViewById(id);
      if (latePayOptionView == null) {
        break missingId;
      }
      LatePayOptionBinding latePayOption = LatePayOptionBinding.bind(latePayOptionView);
      id = R.id.information_message_view;
      InformationMessageView informationMessageView = rootView.findViewById(id);
      if (informationMessageView == null) {
        break missingId;
      }
      id = R.id.subtext;
      TextView subtext = rootView.findViewById(id);
      if (subtext == null) {
        break missingId;
      }
      id = R.id.skip_button;
      Button skipButton = rootView.findViewById(id);
      if (skipButton == null) {
        break missingId;
      }
      id = R.id.progress_layout;
      View progressLayoutView = rootView.findViewById(id);
      if (progressLayoutView == null) {
        break missingId;
      }
      ProgressIncludeBinding progressLayout = ProgressIncludeBinding.bind(progressLayoutView);
      return new FragmentFirstBookingLatePaySelectBinding((LinearLayout) rootView, content, descriptionText, latePayOption, informationMessageView, subtext, skipButton, progressLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
