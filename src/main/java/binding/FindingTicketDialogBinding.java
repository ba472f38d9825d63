package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.uk.zaltevel.android.R;

/**
 * View binding of res/layout/finding_ticket_dialog.xml, as the Android build would generate it.
 */
public final class FindingTicketDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar formStatusLoading;

  @NonNull
  public final TextView loadingTextView;

  @NonNull
  public final ImageView formStatusSuccess;

  @NonNull
  public final TextView successTextView;

  private FindingTicketDialogBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar formStatusLoading, @NonNull TextView loadingTextView, @NonNull ImageView formStatusSuccess, @NonNull TextView successTextView) {
    this.rootView = rootView;
    this.formStatusLoading = formStatusLoading;
    this.loadingTextView = loadingTextView;
    this.formStatusSuccess = formStatusSuccess;
    this.successTextView = successTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindingTicketDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FindingTicketDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.finding_ticket_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindingTicketDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.form_status_loading;
      ProgressBar formStatusLoading = rootView.findViewById(id);
      if (formStatusLoading == null) {
        break missingId;
      }
      id = R.id.loading_text_view;
      TextView loadingTextView = rootView.findViewById(id);
      if (loadingTextView == null) {
        break missingId;
      }
      id = R.id.form_status_success;
      ImageView formStatusSuccess = rootView.findViewById(id);
      if (formStatusSuccess == null) {
        break missingId;
      }
      id = R.id.success_text_view;
      TextView successTextView = rootView.findViewById(id);
      if (successTextView == null) {
        break missingId;
      }
      return new FindingTicketDialogBinding((LinearLayout) rootView, formStatusLoading, loadingTextView, formStatusSuccess, successTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
