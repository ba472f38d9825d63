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

/**
 * View binding of res/layout/late_pay_option.xml, as the Android build would generate it.
 */
public final class LatePayOptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView startDateText;

  @NonNull
  public final TextView startTimeText;

  @NonNull
  public final TextView endDateText;

  @NonNull
  public final TextView endTimeText;

  @NonNull
  public final Button payButton;

  private LatePayOptionBinding(@NonNull LinearLayout rootView, @NonNull TextView startDateText, @NonNull TextView startTimeText, @NonNull TextView endDateText, @NonNull TextView endTimeText, @NonNull Button payButton) {
    this.rootView = rootView;
    this.startDateText = startDateText;
    this.startTimeText = startTimeText;
    this.endDateText = endDateText;
    this.endTimeText = endTimeText;
    this.payButton = payButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LatePayOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LatePayOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.late_pay_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LatePayOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.start_date_text;
      TextView startDateText = rootView.findViewById(id);
      if (startDateText == null) {
        break missingId;
      }
      id = R.id.start_time_text;
      TextView startTimeText = rootView.findViewById(id);
      if (startTimeText == null) {
        break missingId;
      }
      id = R.id.end_date_text;
      TextView endDateText = rootView.findViewById(id);
      if (endDateText == null) {
        break missingId;
      }
      id = R.id.end_time_text;
      TextView endTimeText = rootView.findViewById(id);
      if (endTimeText == null) {
        break missingId;
      }
      id = R.id.pay_button;
      Button payButton = rootView.findViewById(id);
      if (payButton == null) {
        break missingId;
      }
      return new LatePayOptionBinding((LinearLayout) rootView, startDateText, startTimeText, endDateText, endTimeText, payButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
