/*
 * Each test logs in the demo account and drives the real view models against the backend. One
 * picks a county through the bottom sheet and posts an address with it; the others toggle the
 * default vehicle, add and delete a vehicle, and rename then delete a favourite. Results are read
 * by awaiting the view models' LiveData. Later checks build fresh view models, so they read what
 * the backend saved rather than state held in memory.
 */
package co.uk.zaltevel.android.viewModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import api.model.response.GetAddressCountiesResponse;
import app.account.model.County;
import app.account.model.ParkingSession;
import app.account.model.UserAddress;
import app.account.model.Vehicle;
import app.account.request.PostUserAddressRequest;
import app.api.AddressCountRequest;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.AddressCountyBottomDialog;
import co.uk.zaltevel.android.testing.BackendTest;
import kotlin.Pair;

/**
 * The saved addresses, vehicles and favourites of the demo account,
 * through the view models their screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRecordsViewModelsTest extends BackendTest {

    @Test
    public void anAddressWithAPickedCountyIsAddedToTheList() {
        logIn();
        // The county list is fetched first, so the picker shows the backend's own counties.
        GetAddressCountiesResponse counties = first(new AddressCountRequest(app).execute());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddressCountyBottomDialog picker = new AddressCountyBottomDialog(counties.getCounties());
        AtomicReference<County> picked = new AtomicReference<>();
        // The dialog's subject hands the picked county to an AtomicReference, which the idleUntil
        // lambda below polls.
        picker.getCountySelectedSubject().subscribe(picked::set);
        picker.showNow(activity.getSupportFragmentManager(), picker.getLogTag());
        RecyclerView list = picker.requireView().findViewById(R.id.addressTypeRecycler);
        // Measuring and laying out the RecyclerView by hand, at 1000 by 2000, gives it a size so
        // it binds rows; without this, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        idleUntil(() -> picked.get() != null);

        AddressEditViewModel edit = new AddressEditViewModel(app);
        // The county comes from the picked row, not a literal, so the test holds whichever county
        // the backend lists first.
        edit.postUserAddress(new PostUserAddressRequest("2", "5 Office Park", null, "Leeds", picked.get().getCounty(), "LS1 4AB", null));
        assertTrue(await(edit.getPostSuccess()));

        AddressListViewModel addresses = new AddressListViewModel(app);
        addresses.loadAddresses();
        ArrayList<UserAddress> loaded = await(addresses.getAddresses());
        // The new address is expected at the end of the list, after the seeded ones.
        UserAddress added = loaded.get(loaded.size() - 1);
        assertEquals("5 Office Park", added.getAddressLine1());
        assertEquals("2", added.getType());
        assertEquals(picked.get().getCounty(), added.getCounty());
    }

    @Test
    public void theVehicleListMarksTheNewDefaultVehicle() {
        logIn();
        VehicleSelectionViewModel viewModel = new VehicleSelectionViewModel(app);
        viewModel.loadVehicles();
        ArrayList<Vehicle> vehicles = await(viewModel.getVehicles());
        Vehicle van = null;
        // The loop keeps the last vehicle with this VRM; assertNotNull fails the test if there is
        // none.
        for (Vehicle v : vehicles) {
            if ("XY65ZZZ".equals(v.getVrm())) {
                van = v;
            }
        }
        assertNotNull(van);
        assertFalse(van.getPreferred());

        // Toggling a vehicle that is not the default should make it the default, and both parts of
        // the result pair must be true.
        viewModel.toggleVehicleDefault(van);
        Pair<Boolean, Boolean> result = await(viewModel.getUpdateResult());
        assertTrue(result.getFirst());
        assertTrue(result.getSecond());
        // Afterwards only the van is preferred and every other vehicle is not, which shows the old
        // default was cleared.
        for (Vehicle v : viewModel.getVehicles().getValue()) {
            assertEquals("XY65ZZZ".equals(v.getVrm()), v.getPreferred());
        }
    }

    @Test
    public void aVehicleIsAddedAndDeleted() {
        logIn();
        VehicleDetailsViewModel viewModel = new VehicleDetailsViewModel(app);
        viewModel.loadVehicleDetails();
        assertTrue(await(viewModel.getLoaded()));
        // The makes and colours loaded here are used below; an empty list would make get(0) throw.
        assertFalse(viewModel.getVehicleMakes().getValue().isEmpty());

        Vehicle vehicle = new Vehicle();
        vehicle.setVrm("NE70 CAR");
        vehicle.setMake(viewModel.getVehicleMakes().getValue().get(0));
        vehicle.setColour(viewModel.getVehicleColours().getValue().get(0));
        vehicle.setVehicleType("Car");
        viewModel.postVehicle(vehicle);
        Vehicle posted = await(viewModel.getPostedVehicle());
        // A non-null id shows that the backend created the vehicle, and that id drives the delete.
        assertNotNull(posted.getVehicleId());

        viewModel.deleteVehicle(posted.getVehicleId());
        assertTrue(await(viewModel.getDeleted()));
    }

    @Test
    public void aFavouriteIsRenamedAndDeleted() {
        logIn();
        FavouritesListViewModel list = new FavouritesListViewModel(app);
        list.loadFavourites();
        ArrayList<ParkingSession> favourites = await(list.getFavouritesField());
        ParkingSession work = favourites.get(0);
        assertEquals("Work", work.getNickname());

        SearchViewModel details = new SearchViewModel(app);
        work.setNickname("Office");
        // The edited favourite goes through selectFavourite, and the selection LiveData must give
        // back the same object.
        details.selectFavourite(work);
        assertEquals(work, await(details.getSelectedZoneLiveData()));
        // A new view model loads from the backend, so "Office" is read from the server and not
        // from the edited object.
        FavouritesListViewModel reloaded = new FavouritesListViewModel(app);
        reloaded.loadFavourites();
        assertEquals("Office", await(reloaded.getFavouritesField()).get(0).getNickname());

        // The favourite's numeric id is passed as text. Once the loading state reports true, a
        // fresh list must be empty, so the seed holds just this one favourite.
        details.searchZones(String.valueOf(work.getId()));
        assertTrue(await(details.loadingState()));
        FavouritesListViewModel emptied = new FavouritesListViewModel(app);
        emptied.loadFavourites();
        assertTrue(await(emptied.getFavouritesField()).isEmpty());
    }
}
