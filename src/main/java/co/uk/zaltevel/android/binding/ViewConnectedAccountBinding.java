/*
 * Inflates activity_view_connected_account without a parent and binds the views for one connected
 * account. These are its image and title, an import vehicles control, the vehicle list with its
 * text view for the empty case, a progress include and a toolbar. The eight lookups run in order,
 * and the first that finds nothing ends inflate with a NullPointerException naming that id.
 * getRoot returns the LinearLayout root, which the caller must attach itself, since inflate takes
 * no parent.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

public final class ViewConnectedAccountBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView connectedAccountImg;

    @NonNull
    public final TextView connectedAccountTitle;

    /**
     * Declared as a TextView, so the import_vehicles_button element must be a TextView or subclass
     * for the assignment in inflate to succeed.
     */
    @NonNull
    public final TextView importVehiclesButton;

    @NonNull
    public final TextView noVehicles;

    /**
     * Nested binding for the included progress layout, found under progress_layout.
     */
    @NonNull
    public final ProgressIncludeBinding progressLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final RecyclerView vehiclesList;

    private ViewConnectedAccountBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView connectedAccountImg, @NonNull TextView connectedAccountTitle,
            @NonNull TextView importVehiclesButton, @NonNull LinearLayout mainContent,
            @NonNull TextView noVehicles, @NonNull ProgressIncludeBinding progressLayout,
            @NonNull Toolbar toolbar, @NonNull RecyclerView vehiclesList) {
        this.rootView = rootView;
        this.connectedAccountImg = connectedAccountImg;
        this.connectedAccountTitle = connectedAccountTitle;
        this.importVehiclesButton = importVehiclesButton;
        this.noVehicles = noVehicles;
        this.progressLayout = progressLayout;
        this.toolbar = toolbar;
        this.vehiclesList = vehiclesList;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewConnectedAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's own layout attributes get no parent LayoutParams at this
        // point.
        View rootView = inflater.inflate(R.layout.activity_view_connected_account, null, false);
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.connected_account_img;
            ImageView connectedAccountImg = rootView.findViewById(id);
            if (connectedAccountImg == null) {
                break missingId;
            }

            id = R.id.connected_account_title;
            TextView connectedAccountTitle = rootView.findViewById(id);
            if (connectedAccountTitle == null) {
                break missingId;
            }

            id = R.id.import_vehicles_button;
            TextView importVehiclesButton = rootView.findViewById(id);
            if (importVehiclesButton == null) {
                break missingId;
            }

            // In this layout, main_content must be a LinearLayout. It is checked for presence and
            // passed to the constructor, which keeps no field for it.
            id = R.id.main_content;
            LinearLayout mainContent = rootView.findViewById(id);
            if (mainContent == null) {
                break missingId;
            }

            id = R.id.no_vehicles;
            TextView noVehicles = rootView.findViewById(id);
            if (noVehicles == null) {
                break missingId;
            }

            id = R.id.progress_layout;
            // This view is looked up as a plain View and wrapped by ProgressIncludeBinding.bind
            // only once it is known to be non-null.
            View progressLayout = rootView.findViewById(id);
            if (progressLayout == null) {
                break missingId;
            }
            ProgressIncludeBinding binding_progressLayout = ProgressIncludeBinding.bind(progressLayout);

            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.vehicles_list;
            RecyclerView vehiclesList = rootView.findViewById(id);
            if (vehiclesList == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order. The LinearLayout cast fails
            // with ClassCastException if the layout root has another type.
            return new ViewConnectedAccountBinding((LinearLayout) rootView, connectedAccountImg,
                    connectedAccountTitle, importVehiclesButton, mainContent, noVehicles,
                    binding_progressLayout, toolbar, vehiclesList);
        }
        // For example, a layout missing only no_vehicles passes the first four lookups, which
        // leaves id at R.id.no_vehicles, and the message then ends in id/no_vehicles.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
