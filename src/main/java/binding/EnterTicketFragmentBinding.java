package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.uk.zaltevel.android.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding of res/layout/enter_ticket_fragment.xml, as the Android build would generate it.
 */
public final class EnterTicketFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout code;

  @NonNull
  public final TextInputEditText ticketCodeEditText;

  @NonNull
  public final TextView scanTicketLink;

  @NonNull
  public final Button getParkingButton;

  private EnterTicketFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout code, @NonNull TextInputEditText ticketCodeEditText, @NonNull TextView scanTicketLink, @NonNull Button getParkingButton) {
    this.rootView = rootView;
    this.code = code;
    this.ticketCodeEditText = ticketCodeEditText;
    this.scanTicketLink = scanTicketLink;
    this.getParkingButton = getParkingButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterTicketFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterTicketFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.enter_ticket_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterTicketFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.code;
      TextInputLayout code = rootView.findViewById(id);
      if (code == null) {
        break missingId;
      }
      id = R.id.ticket_code_edit_text;
      TextInputEditText ticketCodeEditText = rootView.findViewById(id);
      if (ticketCodeEditText == null) {
        break missingId;
      }
      id = R.id.scan_ticket_link;
      TextView scanTicketLink = rootView.findViewById(id);
      if (scanTicketLink == null) {
        break missingId;
      }
      id = R.id.get_parking_button;
      Button getParkingButton = rootView.findViewById(id);
      if (getParkingButton == null) {
        break missingId;
      }
      return new EnterTicketFragmentBinding((LinearLayout) rootView, code, ticketCodeEditText, scanTicketLink, getParkingButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
