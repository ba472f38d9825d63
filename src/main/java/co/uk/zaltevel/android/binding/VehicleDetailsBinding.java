/*
 * Inflates the activity_vehicle_details layout and keeps typed references to the vehicle form's
 * inputs, their layouts, the preferred-vehicle check, a message view, the content container and
 * the toolbar. It also holds a nested ProgressIncludeBinding built from the included progress
 * view. inflate checks each id in a fixed order and throws with the first absent id's name. The
 * root is cast partway through, and the nested binding is built only after its view is found.
 * getRoot returns the detached LinearLayout root.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import co.uk.zaltevel.android.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class VehicleDetailsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button updateButton;

  @NonNull
  public final TextInputEditText vehicleColour;

  @NonNull
  public final TextView corporateEligibilityMessage;

  @NonNull
  public final CheckBox detailsPreferredVehicleCheck;

  @NonNull
  public final LinearLayout detailsPreferredVehicleTextLayout;

  @NonNull
  public final TextInputLayout detailsVehicleMakeLayout;

  @NonNull
  public final TextInputEditText detailsVehicleNicknameEdit;

  @NonNull
  public final TextInputLayout detailsVehicleNicknameLayout;

  @NonNull
  public final TextInputLayout detailsVehicleStateLayout;

  @NonNull
  public final TextInputLayout detailsVehicleTypeLayout;

  @NonNull
  public final TextInputEditText detailsVrnEdit;

  @NonNull
  public final TextInputLayout detailsVrnLayout;

  /**
   * Holds a nested binding rather than a view; inflate builds it with ProgressIncludeBinding.bind
   * from the view found under R.id.progress_bar.
   */
  @NonNull
  public final ProgressIncludeBinding progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout vehicleDetailsContent;

  /**
   * Arguments are positional and long runs share a type, such as the four TextInputEditText
   * parameters after updateButton and the TextInputLayout parameters, so a misordered call
   * compiles and binds fields to the wrong views.
   */
  private VehicleDetailsBinding(@NonNull LinearLayout rootView, @NonNull Button updateButton,
      @NonNull TextInputEditText vehicleColour, @NonNull TextInputEditText vehicleMake,
      @NonNull TextInputEditText vehicleState, @NonNull TextInputEditText vehicleType,
      @NonNull TextView corporateEligibilityMessage,
      @NonNull CheckBox detailsPreferredVehicleCheck,
      @NonNull LinearLayout detailsPreferredVehicleTextLayout,
      @NonNull TextInputLayout detailsVehicleColourLayout,
      @NonNull TextInputLayout detailsVehicleMakeLayout,
      @NonNull TextInputEditText detailsVehicleNicknameEdit,
      @NonNull TextInputLayout detailsVehicleNicknameLayout,
      @NonNull TextInputLayout detailsVehicleStateLayout,
      @NonNull TextInputLayout detailsVehicleTypeLayout,
      @NonNull TextInputEditText detailsVrnEdit, @NonNull TextInputLayout detailsVrnLayout,
      @NonNull LinearLayout rootLayout, @NonNull LinearLayout llVehicleState,
      @NonNull ProgressIncludeBinding progressBar, @NonNull Toolbar toolbar,
      @NonNull LinearLayout vehicleDetailsContent) {
    this.rootView = rootView;
    this.updateButton = updateButton;
    this.vehicleColour = vehicleColour;
    this.corporateEligibilityMessage = corporateEligibilityMessage;
    this.detailsPreferredVehicleCheck = detailsPreferredVehicleCheck;
    this.detailsPreferredVehicleTextLayout = detailsPreferredVehicleTextLayout;
    this.detailsVehicleMakeLayout = detailsVehicleMakeLayout;
    this.detailsVehicleNicknameEdit = detailsVehicleNicknameEdit;
    this.detailsVehicleNicknameLayout = detailsVehicleNicknameLayout;
    this.detailsVehicleStateLayout = detailsVehicleStateLayout;
    this.detailsVehicleTypeLayout = detailsVehicleTypeLayout;
    this.detailsVrnEdit = detailsVrnEdit;
    this.detailsVrnLayout = detailsVrnLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.vehicleDetailsContent = vehicleDetailsContent;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Created without a parent, so the root's layout parameters stay unresolved until the caller
    // attaches getRoot.
    View view = inflater.inflate(R.layout.activity_vehicle_details, null, false);
    int id;
    // id is set before each search and left unchanged on a break, so the exception after this
    // block names the first view not found; views later in the order are never checked.
    missingId: {
      // R.id names match the layout's id text exactly, so the capitalised ids such as UpdateButton
      // and VehicleColour differ in case from the fields they fill; renaming an id in the layout
      // requires changing it here.
      id = R.id.UpdateButton;
      Button updateButton = view.findViewById(id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.VehicleColour;
      TextInputEditText vehicleColour = view.findViewById(id);
      if (vehicleColour == null) {
        break missingId;
      }

      id = R.id.VehicleMake;
      TextInputEditText vehicleMake = view.findViewById(id);
      if (vehicleMake == null) {
        break missingId;
      }

      id = R.id.VehicleState;
      TextInputEditText vehicleState = view.findViewById(id);
      if (vehicleState == null) {
        break missingId;
      }

      id = R.id.VehicleType;
      TextInputEditText vehicleType = view.findViewById(id);
      if (vehicleType == null) {
        break missingId;
      }

      id = R.id.corporate_eligibility_message;
      TextView corporateEligibilityMessage = view.findViewById(id);
      if (corporateEligibilityMessage == null) {
        break missingId;
      }

      id = R.id.details_preferred_vehicle_check;
      CheckBox detailsPreferredVehicleCheck = view.findViewById(id);
      if (detailsPreferredVehicleCheck == null) {
        break missingId;
      }

      id = R.id.details_preferred_vehicle_text_layout;
      LinearLayout detailsPreferredVehicleTextLayout = view.findViewById(id);
      if (detailsPreferredVehicleTextLayout == null) {
        break missingId;
      }

      id = R.id.details_vehicle_colour_layout;
      TextInputLayout detailsVehicleColourLayout = view.findViewById(id);
      if (detailsVehicleColourLayout == null) {
        break missingId;
      }

      id = R.id.details_vehicle_make_layout;
      TextInputLayout detailsVehicleMakeLayout = view.findViewById(id);
      if (detailsVehicleMakeLayout == null) {
        break missingId;
      }

      id = R.id.details_vehicle_nickname_edit;
      TextInputEditText detailsVehicleNicknameEdit = view.findViewById(id);
      if (detailsVehicleNicknameEdit == null) {
        break missingId;
      }

      id = R.id.details_vehicle_nickname_layout;
      TextInputLayout detailsVehicleNicknameLayout = view.findViewById(id);
      if (detailsVehicleNicknameLayout == null) {
        break missingId;
      }

      id = R.id.details_vehicle_state_layout;
      TextInputLayout detailsVehicleStateLayout = view.findViewById(id);
      if (detailsVehicleStateLayout == null) {
        break missingId;
      }

      id = R.id.details_vehicle_type_layout;
      TextInputLayout detailsVehicleTypeLayout = view.findViewById(id);
      if (detailsVehicleTypeLayout == null) {
        break missingId;
      }

      id = R.id.details_vrn_edit;
      TextInputEditText detailsVrnEdit = view.findViewById(id);
      if (detailsVrnEdit == null) {
        break missingId;
      }

      id = R.id.details_vrn_layout;
      TextInputLayout detailsVrnLayout = view.findViewById(id);
      if (detailsVrnLayout == null) {
        break missingId;
      }

      // The root is cast partway through, so a layout whose top element is not a LinearLayout
      // throws ClassCastException only after the earlier views were found, and before the later
      // ones are checked.
      LinearLayout rootLayout = (LinearLayout) view;

      id = R.id.llVehicleState;
      LinearLayout llVehicleState = view.findViewById(id);
      if (llVehicleState == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      // Looked up as a plain View because it is only checked for presence and then handed to bind;
      // the break comes first, so bind never receives null.
      View progressBar = view.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }
      ProgressIncludeBinding binding_progressBar = ProgressIncludeBinding.bind(progressBar);

      id = R.id.toolbar;
      Toolbar toolbar = view.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vehicle_details_content;
      LinearLayout vehicleDetailsContent = view.findViewById(id);
      if (vehicleDetailsContent == null) {
        break missingId;
      }

      // rootLayout fills both the root parameter and its own rootLayout parameter, so they are one
      // object; every other argument was checked non-null above.
      return new VehicleDetailsBinding(rootLayout, updateButton, vehicleColour, vehicleMake,
          vehicleState, vehicleType, corporateEligibilityMessage, detailsPreferredVehicleCheck,
          detailsPreferredVehicleTextLayout, detailsVehicleColourLayout, detailsVehicleMakeLayout,
          detailsVehicleNicknameEdit, detailsVehicleNicknameLayout, detailsVehicleStateLayout,
          detailsVehicleTypeLayout, detailsVrnEdit, detailsVrnLayout, rootLayout, llVehicleState,
          binding_progressBar, toolbar, vehicleDetailsContent);
    }
    // The qualified name of the failing id, not its int value, goes into the NullPointerException
    // message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
