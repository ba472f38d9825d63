/*
 * Inflates a vehicle list row and resolves six required views into typed fields: three images, a
 * progress bar and two text views. Each lookup runs in a fixed order inside a labelled block, and
 * the first null result breaks out. A NullPointerException then names that id, so only the
 * earliest missing view in the sequence is reported. The row is attached to the parent only when
 * the caller asks for it.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.uk.zaltevel.android.R;

public final class VehicleItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView corporateIcon;

  @NonNull
  public final ProgressBar vehicleProgressBar;

  @NonNull
  public final ImageView preferredVehicleImage;

  @NonNull
  public final TextView vehicleDescription;

  @NonNull
  public final ImageView vehicleTypeImage;

  @NonNull
  public final TextView vrmText;

  private VehicleItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView corporateIcon,
      @NonNull ProgressBar vehicleProgressBar, @NonNull ImageView preferredVehicleImage,
      @NonNull TextView vehicleDescription, @NonNull ImageView vehicleTypeImage,
      @NonNull TextView vrmText) {
    this.rootView = rootView;
    this.corporateIcon = corporateIcon;
    this.vehicleProgressBar = vehicleProgressBar;
    this.preferredVehicleImage = preferredVehicleImage;
    this.vehicleDescription = vehicleDescription;
    this.vehicleTypeImage = vehicleTypeImage;
    this.vrmText = vrmText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleItemBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then adding manually keeps the row as the returned root; a null
    // parent with attachToParent true makes addView throw.
    View rootView = inflater.inflate(R.layout.item_vehicle, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    // Tracks the id being looked up so that the failure path can name the exact view that was
    // absent.
    int id;
    missingId: {
      // The lookup order matters only for error reporting: if several views are missing, the one
      // checked first is named.
      id = R.id.corporate_icon;
      ImageView corporateIcon = rootView.findViewById(id);
      if (corporateIcon == null) {
        break missingId;
      }

      id = R.id.item_vehicle_progress_bar;
      ProgressBar vehicleProgressBar = rootView.findViewById(id);
      if (vehicleProgressBar == null) {
        break missingId;
      }

      id = R.id.preferred_vehicle_image_view;
      ImageView preferredVehicleImage = rootView.findViewById(id);
      if (preferredVehicleImage == null) {
        break missingId;
      }

      id = R.id.vehicleDescription;
      TextView vehicleDescription = rootView.findViewById(id);
      if (vehicleDescription == null) {
        break missingId;
      }

      id = R.id.vehicle_type_image;
      ImageView vehicleTypeImage = rootView.findViewById(id);
      if (vehicleTypeImage == null) {
        break missingId;
      }

      id = R.id.vrm_text_view;
      TextView vrmText = rootView.findViewById(id);
      if (vrmText == null) {
        break missingId;
      }

      // The row layout's root must be a RelativeLayout, or this cast throws ClassCastException.
      return new VehicleItemBinding((RelativeLayout) rootView, corporateIcon, vehicleProgressBar,
          preferredVehicleImage, vehicleDescription, vehicleTypeImage, vrmText);
    }
    // getResourceName renders the failing numeric id as package:type/name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
