/*
 * Inflates the connect-vehicle screen and holds its buttons, texts, scroll container, list,
 * toolbar and progress binding as final fields. The private constructor leaves the static inflate
 * method as the only entry point. inflate finds each view in a fixed order, wraps the included
 * progress view through ProgressIncludeBinding.bind, and builds the binding only when all views
 * are present. Otherwise it throws NullPointerException naming the first missing ID.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

public final class ConnectVehicleBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addVehicleButton;

  @NonNull
  public final TextView infoMessage;

  @NonNull
  public final ScrollView mainContent;

  @NonNull
  public final TextView noVehiclesErrorDescription;

  @NonNull
  public final TextView noVehiclesErrorTitle;

  /**
   * Holds the binding returned by ProgressIncludeBinding.bind for the view under
   * R.id.progress_layout, not that view itself.
   */
  @NonNull
  public final ProgressIncludeBinding progressLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView vehiclesList;

  /**
   * Arguments arrive in the same order inflate looks the views up, and each is non-null because
   * inflate exits before this on any miss.
   */
  private ConnectVehicleBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView addVehicleButton, @NonNull TextView infoMessage,
      @NonNull ScrollView mainContent, @NonNull TextView noVehiclesErrorDescription,
      @NonNull TextView noVehiclesErrorTitle, @NonNull ProgressIncludeBinding progressLayout,
      @NonNull Button saveButton, @NonNull Toolbar toolbar, @NonNull RecyclerView vehiclesList) {
    this.rootView = rootView;
    this.addVehicleButton = addVehicleButton;
    this.infoMessage = infoMessage;
    this.mainContent = mainContent;
    this.noVehiclesErrorDescription = noVehiclesErrorDescription;
    this.noVehiclesErrorTitle = noVehiclesErrorTitle;
    this.progressLayout = progressLayout;
    this.saveButton = saveButton;
    this.toolbar = toolbar;
    this.vehiclesList = vehiclesList;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    // Every call inflates a fresh, detached tree. getRoot() returns its root, which the caller
    // must attach.
    View rootView = inflater.inflate(R.layout.activity_connect_vehicle, null, false);
    int id;
    // On the first lookup that returns null, control breaks out with id left at that view's ID;
    // later views are not searched.
    missingId: {
      id = R.id.add_vehicle_button;
      TextView addVehicleButton = rootView.findViewById(R.id.add_vehicle_button);
      if (addVehicleButton == null) {
        break missingId;
      }

      id = R.id.info_message;
      TextView infoMessage = rootView.findViewById(R.id.info_message);
      if (infoMessage == null) {
        break missingId;
      }

      id = R.id.main_content;
      ScrollView mainContent = rootView.findViewById(R.id.main_content);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.no_vehicles_error_description;
      TextView noVehiclesErrorDescription = rootView.findViewById(R.id.no_vehicles_error_description);
      if (noVehiclesErrorDescription == null) {
        break missingId;
      }

      id = R.id.no_vehicles_error_title;
      TextView noVehiclesErrorTitle = rootView.findViewById(R.id.no_vehicles_error_title);
      if (noVehiclesErrorTitle == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      // Typed as a plain View because it is only passed to ProgressIncludeBinding.bind, and only
      // after the null check confirms it exists.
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
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vehicles_list;
      // The assignment casts the found view to RecyclerView, so a different widget under
      // vehicles_list throws ClassCastException rather than reaching the null check.
      RecyclerView vehiclesList = rootView.findViewById(R.id.vehicles_list);
      if (vehiclesList == null) {
        break missingId;
      }

      // The layout's root element must be a RelativeLayout, or this cast throws
      // ClassCastException.
      return new ConnectVehicleBinding((RelativeLayout) rootView, addVehicleButton, infoMessage,
          mainContent, noVehiclesErrorDescription, noVehiclesErrorTitle, binding_progressLayout,
          saveButton, toolbar, vehiclesList);
    }
    // The full resource name, in package:type/entry form, identifies the missing view; for
    // example, a missing save button yields a message ending with R.id.save_button's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
