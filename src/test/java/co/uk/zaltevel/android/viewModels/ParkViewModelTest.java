/*
 * openZone logs in, passes a zone id through an intent and starts the purchase, and the tests then
 * await each step. The first test checks zone 1001 in buy-time mode, picks vehicle V2001 and finds
 * the one-hour tariff. It expects the quote to succeed with a fee of 200 and purchasing cleared.
 * The second expects zone 1003 to carry permit 6001 and to offer only the vehicle that permit
 * covers.
 */
package co.uk.zaltevel.android.viewModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import api.model.response.AdditionalRcResponse;
import api.model.response.BookingOptionsResponse;
import app.account.model.ParkingZone;
import app.account.model.TariffPeriod;
import app.account.model.Vehicle;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * The standard booking's state: ParkViewModel loads the zone, the vehicles and the
 * tariffs for the chosen vehicle, and prices the chosen tariff, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkViewModelTest extends BackendTest {

    private ParkViewModel openZone(int zoneId) {
        logIn();
        ParkViewModel viewModel = new ParkViewModel(app);
        // The zone id travels as an int extra that readIntent reads back before startPurchase
        // runs.
        viewModel.readIntent(new Intent().putExtra("zoneId", zoneId));
        viewModel.startPurchase();
        return viewModel;
    }

    @Test
    public void bookingPricesTheChosenTariffForTheChosenVehicle() {
        ParkViewModel viewModel = openZone(1001);

        ParkingZone zone = await(viewModel.getZone());
        assertEquals("81001", zone.getZoneNumber());
        assertEquals(ActionType.BUYTIME, viewModel.getPurchaseMode().getValue());
        // advance booking is allowed here, so a start time defaults to now
        assertTrue(viewModel.getBuyable().getValue());
        assertNotNull(viewModel.getStartTime().getValue());

        viewModel.loadParkingSites();
        ArrayList<Vehicle> vehicles = await(viewModel.getLocations());
        // The demo account has two vehicles; selecting id V2001 must give the one registered
        // AB12CDE.
        assertEquals(2, vehicles.size());
        viewModel.selectLocationById("V2001");
        assertEquals("AB12CDE", viewModel.getSelectedLocation().getValue().getVrm());

        viewModel.requestPrice();
        BookingOptionsResponse options = await(viewModel.getParkResult());
        TariffPeriod oneHour = null;
        // The loop keeps the last one-"Hour" tariff; a null result means the zone offers no hourly
        // tariff and fails the test.
        for (TariffPeriod tariff : options.getTariffs()) {
            if (tariff.getDuration() == 1 && "Hour".equals(tariff.getUnit())) {
                oneHour = tariff;
            }
        }
        assertNotNull(oneHour);

        viewModel.setSelectedDuration(oneHour);
        viewModel.submitPayment();
        AdditionalRcResponse priced = await(viewModel.getPaymentResult());
        assertTrue(priced.isSuccess());
        // The fee is an Integer, so it is compared with a boxed 200 rather than an int.
        assertEquals(Integer.valueOf(200), priced.getSession().getCosts().getParkingFee());
        // Purchasing back at false shows the pricing request has finished.
        assertFalse(viewModel.getPurchasing().getValue());
    }

    @Test
    public void permitOnlyZoneTakesThePermitThatCoversItAndItsVehiclesOnly() {
        ParkViewModel viewModel = openZone(1003);

        await(viewModel.getZone());
        assertEquals(Integer.valueOf(6001), viewModel.getPermitId());

        viewModel.loadParkingSites();
        ArrayList<Vehicle> vehicles = await(viewModel.getLocations());
        // Only one of the account's two vehicles is offered here: the one on the permit.
        assertEquals(1, vehicles.size());
        assertEquals("AB12CDE", vehicles.get(0).getVrm());
    }
}
