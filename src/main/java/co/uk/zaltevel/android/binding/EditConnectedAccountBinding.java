/*
 * Inflates the edit-connected-account layout, whose root is a LinearLayout, and exposes the
 * vehicle list container, its progress bar, the content area, the instructions text, the progress
 * binding and the save button. The private constructor leaves the static inflate method as the
 * only entry point. inflate requires seven views, the toolbar included. It looks them up in a
 * fixed order and throws NullPointerException naming the first one it cannot find.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import co.uk.zaltevel.android.R;

public final class EditConnectedAccountBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout editConnectedAccountVehicles;

  /**
   * A ProgressBar found directly in this layout, separate from progressLayout, which holds the
   * binding built from the included progress view.
   */
  @NonNull
  public final ProgressBar editConnectedAccountVehiclesProgress;

  @NonNull
  public final LinearLayout editConnectedVehcilesContent;

  @NonNull
  public final TextView editConnectedVehcilesInstructions;

  /**
   * Result of ProgressIncludeBinding.bind applied to the view under R.id.progress_layout.
   */
  @NonNull
  public final ProgressIncludeBinding progressLayout;

  @NonNull
  public final Button saveButton;

  /**
   * All arguments are non-null when this runs, because inflate breaks out on the first missing
   * view before calling it.
   */
  private EditConnectedAccountBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout editConnectedAccountVehicles,
      @NonNull ProgressBar editConnectedAccountVehiclesProgress,
      @NonNull LinearLayout editConnectedVehcilesContent,
      @NonNull TextView editConnectedVehcilesInstructions,
      @NonNull ProgressIncludeBinding progressLayout, @NonNull Button saveButton,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.editConnectedAccountVehicles = editConnectedAccountVehicles;
    this.editConnectedAccountVehiclesProgress = editConnectedAccountVehiclesProgress;
    this.editConnectedVehcilesContent = editConnectedVehcilesContent;
    this.editConnectedVehcilesInstructions = editConnectedVehcilesInstructions;
    this.progressLayout = progressLayout;
    this.saveButton = saveButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditConnectedAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Each call inflates a new tree with no parent and attachToRoot false, so the caller attaches
    // getRoot() itself.
    View rootView = inflater.inflate(R.layout.activity_edit_connected_account, null, false);
    int id;
    missingId: {
      // Lookups run in this order, and id always holds the ID being searched for. A miss at any
      // step, for example the instructions text, leaves id at that ID for the throw below.
      id = R.id.edit_connected_account_vehicles;
      LinearLayout editConnectedAccountVehicles = rootView.findViewById(R.id.edit_connected_account_vehicles);
      if (editConnectedAccountVehicles == null) {
        break missingId;
      }

      id = R.id.edit_connected_account_vehicles_progress;
      ProgressBar editConnectedAccountVehiclesProgress = rootView.findViewById(R.id.edit_connected_account_vehicles_progress);
      if (editConnectedAccountVehiclesProgress == null) {
        break missingId;
      }

      id = R.id.edit_connected_vehciles_content;
      LinearLayout editConnectedVehcilesContent = rootView.findViewById(R.id.edit_connected_vehciles_content);
      if (editConnectedVehcilesContent == null) {
        break missingId;
      }

      id = R.id.edit_connected_vehciles_instructions;
      TextView editConnectedVehcilesInstructions = rootView.findViewById(R.id.edit_connected_vehciles_instructions);
      if (editConnectedVehcilesInstructions == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      // Kept as a plain View because it is only handed to ProgressIncludeBinding.bind, and only
      // once it is known to exist.
      View progressLayout = rootView.findViewById(R.id.progress_layout);
      if (progressLayout == null) {
        break missingId;
      }
      ProgressIncludeBinding binding_progressLayout = ProgressIncludeBinding.bind(progressLayout);

      id = R.id.save_button;
      Button saveButton = rootView.findViewById(R.id.save_button);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar is required here: if it is absent, inflate throws, even though the view is not
      // exposed as a field.
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // The layout's root element must be a LinearLayout, or this cast throws ClassCastException.
      return new EditConnectedAccountBinding((LinearLayout) rootView, editConnectedAccountVehicles,
          editConnectedAccountVehiclesProgress, editConnectedVehcilesContent,
          editConnectedVehcilesInstructions, binding_progressLayout, saveButton, toolbar);
    }
    // Only the first missing ID is reported, by its full package:type/entry name, even when
    // several views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
