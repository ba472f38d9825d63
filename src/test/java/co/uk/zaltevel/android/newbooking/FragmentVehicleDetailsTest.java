/*
 * Hosts FragmentVehicleDetails in a bare AppCompatActivity and drives its vehicle selector against
 * the backend. A tap opens ChooseVehicleBottomDialog as a child fragment, and that dialog's add
 * row opens AddVehicleBottomDialog. The fragment field is set by showVehicleStep and read by
 * addThroughTheSheet, so each test must call showVehicleStep first. The first test checks the
 * preferred vehicle, a switch to the list's second row, and an added vehicle, both in the view and
 * in the activity's ParkViewModel. The second fills the account until the backend refuses and then
 * expects the limit dialog.
 */
package co.uk.zaltevel.android.newbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.account.model.Vehicle;
import app.api.PostVehicleRequest;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.VehicleLimitDialog;
import co.uk.zaltevel.android.dialogs.AddVehicleBottomDialog;
import co.uk.zaltevel.android.dialogs.ChooseVehicleBottomDialog;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.viewModels.ParkViewModel;

/**
 * The vehicle step of the booking: the account's preferred vehicle is picked, the chooser
 * switches to another one and its add row adds a new vehicle, which is then booked.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentVehicleDetailsTest extends BackendTest {

    /**
     * Set by showVehicleStep for the running test.
     */
    private FragmentVehicleDetails fragment;

    private FragmentVehicleDetails showVehicleStep() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new FragmentVehicleDetails();
        // commitNow runs the transaction at once, so the fragment's view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * The registration is typed as given; the first test types "nw21 car" and expects the step to
     * show "NW21CAR".
     */
    private void addThroughTheSheet(String vrm) {
        fragment.requireView().findViewById(R.id.vehicleSelector).performClick();
        // Lets the chooser's transaction run so it can be found by its tag in the fragment's child
        // manager.
        ShadowLooper.idleMainLooper();
        ChooseVehicleBottomDialog chooser = (ChooseVehicleBottomDialog) fragment.getChildFragmentManager()
                .findFragmentByTag(ChooseVehicleBottomDialog.class.getSimpleName());
        chooser.requireView().findViewById(R.id.vehicle_list_add).performClick();
        ShadowLooper.idleMainLooper();
        AddVehicleBottomDialog adding = (AddVehicleBottomDialog) fragment.getChildFragmentManager()
                .findFragmentByTag(AddVehicleBottomDialog.class.getSimpleName());
        ((EditText) adding.requireView().findViewById(R.id.vrm_input_edit)).setText(vrm);
        adding.requireView().findViewById(R.id.add_vehicle_button).performClick();
    }

    @Test
    public void vehicleIsPickedChangedAndAddedWhileBooking() {
        logIn();
        showVehicleStep();
        // The activity-scoped ParkViewModel is the one the fragment writes its selection into.
        ParkViewModel booking = new ViewModelProvider(fragment.requireActivity()).get(ParkViewModel.class);
        TextView vrn = fragment.requireView().findViewById(R.id.vehicleVrn);

        // AB12CDE is the account's preferred vehicle, so it is shown before anything is picked.
        waitUntil(() -> "AB12CDE".equals(vrn.getText().toString()));

        fragment.requireView().findViewById(R.id.vehicleSelector).performClick();
        ShadowLooper.idleMainLooper();
        ChooseVehicleBottomDialog chooser = (ChooseVehicleBottomDialog) fragment.getChildFragmentManager()
                .findFragmentByTag(ChooseVehicleBottomDialog.class.getSimpleName());
        RecyclerView list = chooser.requireView().findViewById(R.id.vehicles_list);
        // RecyclerView only creates row views during layout, and the dialog's list is not laid out
        // by itself here; measuring and laying it out in a 1000 by 1000 box makes getChildAt(1) a
        // real row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(1).performClick();
        waitUntil(() -> "XY65ZZZ".equals(vrn.getText().toString()));

        // Adds through the chooser as a driver would.
        addThroughTheSheet("nw21 car");

        waitUntil(() -> "NW21CAR".equals(vrn.getText().toString()));
        assertEquals("NW21CAR", booking.getSelectedLocation().getValue().getVrm());
        // Two vehicles on the account plus the added one give three locations.
        waitUntil(() -> booking.getLocations().getValue().size() == 3);
    }

    @Test
    public void addingBeyondTheVehicleLimitShowsTheLimitDialog() {
        logIn();
        // fill the account up to its limit
        for (int i = 0; i < 20; i++) {
            Vehicle vehicle = new Vehicle();
            vehicle.setVrm("LIM" + i);
            if (!first(new PostVehicleRequest(app, vehicle).execute()).getSuccess()) {
                break;
            }
        }
        showVehicleStep();
        TextView vrn = fragment.requireView().findViewById(R.id.vehicleVrn);
        // A shown registration means the step has loaded its vehicles before the add is tried.
        waitUntil(() -> vrn.getText().length() > 0);

        addThroughTheSheet("ONEMORE");

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VehicleLimitDialog);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        // The vehicles added here stay in the backend, so it is restarted to keep them out of
        // later tests.
        restartBackend();
    }
}
