/*
 * Inflates the permit subzone card layout and binds its zone name and zone number text views. It
 * attaches the card to the parent only on request. If either view is absent, it throws a
 * NullPointerException naming the missing id.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import co.uk.zaltevel.android.R;

public final class PermitSubzoneItemBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView zoneNameText;

  @NonNull
  public final TextView zoneNumberText;

  private PermitSubzoneItemBinding(@NonNull CardView rootView, @NonNull TextView zoneNameText,
      @NonNull TextView zoneNumberText) {
    this.rootView = rootView;
    this.zoneNameText = zoneNameText;
    this.zoneNumberText = zoneNumberText;
  }

  @NonNull
  public CardView getRootView() {
    return rootView;
  }

  @NonNull
  public static PermitSubzoneItemBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the card itself is returned; with attachToParent true, a null
    // parent makes addView throw.
    View rootView = inflater.inflate(R.layout.item_permit_subzone, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = R.id.zone_name;
      TextView zoneNameText = rootView.findViewById(id);
      if (zoneNameText == null) {
        break missingId;
      }

      id = R.id.zone_number;
      TextView zoneNumberText = rootView.findViewById(id);
      if (zoneNumberText == null) {
        break missingId;
      }

      // The layout root must be a CardView, or this cast throws ClassCastException.
      return new PermitSubzoneItemBinding((CardView) rootView, zoneNameText, zoneNumberText);
    }
    // id still holds whichever lookup failed, zone_name first and then zone_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
