/*
 * Inflates the activity_vehicle_list layout and keeps typed references to the vehicle list screen.
 * These are the empty-results container, a nested progress binding, the swipe-refresh wrapper, the
 * recycler view, the add button and the toolbar. inflate looks up each id in turn, throws with the
 * first absent id's name, and casts the root once to use it for both root fields. getRoot returns
 * that detached root for the caller to attach.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.uk.zaltevel.android.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class VehicleListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout noResults;

  /**
   * Built from the view under R.id.progress, not progress_bar as in the vehicle details layout, so
   * the field name does not match the id it comes from.
   */
  @NonNull
  public final ProgressIncludeBinding progressBar;

  /**
   * This is the parent relative layout, the same view as the root.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FloatingActionButton vehicleListAdd;

  @NonNull
  public final RecyclerView vehiclesRecyclerView;

  private VehicleListBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout noResults,
      @NonNull TextView noResultsMessage, @NonNull ProgressIncludeBinding progressBar,
      @NonNull RelativeLayout contentLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull Toolbar toolbar, @NonNull FloatingActionButton vehicleListAdd,
      @NonNull RecyclerView vehiclesRecyclerView) {
    this.rootView = rootView;
    this.noResults = noResults;
    this.progressBar = progressBar;
    this.contentLayout = contentLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.vehicleListAdd = vehicleListAdd;
    this.vehiclesRecyclerView = vehiclesRecyclerView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VehicleListBinding inflate(@NonNull LayoutInflater inflater) {
    View view = inflater.inflate(R.layout.activity_vehicle_list, null, false);
    int id;
    missingId: {
      id = R.id.no_results;
      LinearLayout noResults = view.findViewById(id);
      if (noResults == null) {
        break missingId;
      }

      id = R.id.no_results_message;
      TextView noResultsMessage = view.findViewById(id);
      if (noResultsMessage == null) {
        break missingId;
      }

      // The id is progress while the field is progressBar; the null check precedes bind, so bind
      // never sees null.
      id = R.id.progress;
      View progressBar = view.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }
      ProgressIncludeBinding binding_progressBar = ProgressIncludeBinding.bind(progressBar);

      // The cast happens after the progress lookup, so a root that is not a RelativeLayout throws
      // ClassCastException before swiperefresh and the later ids are checked.
      RelativeLayout contentLayout = (RelativeLayout) view;

      // The id swiperefresh has no separator, while the field is swipeRefreshLayout; a layout
      // rename must change this reference.
      id = R.id.swiperefresh;
      SwipeRefreshLayout swipeRefreshLayout = view.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = view.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vehicle_list_add;
      FloatingActionButton vehicleListAdd = view.findViewById(id);
      if (vehicleListAdd == null) {
        break missingId;
      }

      id = R.id.vehicles_recycler_view;
      RecyclerView vehiclesRecyclerView = view.findViewById(id);
      if (vehiclesRecyclerView == null) {
        break missingId;
      }

      return new VehicleListBinding(contentLayout, noResults, noResultsMessage,
          binding_progressBar, contentLayout, swipeRefreshLayout, toolbar, vehicleListAdd,
          vehiclesRecyclerView);
    }
    // Resolves the failing id to its qualified resource name so the exception message identifies
    // the absent layout entry.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
