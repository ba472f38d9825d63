/*
 * Drives a zone's tariff screens in Robolectric against the backend that BackendTest provides.
 * Each test logs in, searches nearby locations for "81001" and takes the first result's first
 * zone. It then opens either ZoneTariffActivity or a PricesBottomSheetFragment built by
 * sessionPrices. Two tests poll the main looper until the tariff_data list gains rows and then
 * read the rendered views. The dismissal test instead waits for the host-scoped
 * ZoneTariffViewModel to receive tariff details.
 */
package co.uk.zaltevel.android.zonetariffs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.model.ParkingZone;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.chooseLocation.NearbyLocationsLoader;
import co.uk.zaltevel.android.fragments.PricesBottomSheetFragment;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;

/** A zone's tariff summary, prices by period, restrictions and fees (GET tariff-summary). */
@RunWith(RobolectricTestRunner.class)
public class ZoneTariffFragmentTest extends BackendTest {

    @Test
    public void theSummaryShowsTheZonesPricesAndFees() {
        logIn();
        // first(...) takes the first location the search returns, and get(0) takes that location's
        // first zone, so the search must return at least one location with at least one zone.
        ParkingZone zone = first(new NearbyLocationsLoader(app, "81001").fetchLocations()).getZones().get(0);
        // as the booking screen's prices link opens it
        ZoneTariffActivity activity = Robolectric.buildActivity(ZoneTariffActivity.class,
                new Intent(app, ZoneTariffActivity.class).putExtra("zone", zone)).setup().get();

        LinearLayout tariffs = activity.findViewById(R.id.tariff_data);
        // The list's child count stays 0 until rows are added, so polling it holds every text
        // check back until the summary has loaded.
        idleUntil(() -> tariffs.getChildCount() > 0);

        // Every assertTrue below passes this collected text as its failure message, so a failed
        // check prints what the screen actually showed.
        String shown = Views.textOf(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("81001"));
        assertTrue(shown, shown.contains("Mon-Sat 08:00-18:00"));
        assertTrue(shown, shown.contains("£1.20"));
        assertTrue(shown, shown.contains("£3.60"));
        // The amounts must carry a single pound sign; a doubled sign, as in "££1.20", fails here.
        assertFalse(shown, shown.contains("££"));
        assertTrue(shown, shown.contains("EX1 1AA"));
    }

    @Test
    public void aSessionsPricesSheetClosedBeforeItsPricesArriveLeavesTheScreenRunning() {
        logIn();
        ParkingZone zone = first(new NearbyLocationsLoader(app, "81001").fetchLocations()).getZones().get(0);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The model is taken from the host activity's ViewModelStore, and the wait below reads
        // this instance, so the wait sees the summary only if the sheet loads into the same
        // activity-scoped model.
        ZoneTariffViewModel prices = new ViewModelProvider(host).get(ZoneTariffViewModel.class);

        // dismiss() comes straight after showNow, with no idling in between, so the sheet is
        // removed before its summary can arrive; executePendingTransactions makes the removal take
        // effect at once.
        sessionPrices(host, zone).dismiss();
        host.getSupportFragmentManager().executePendingTransactions();
        // the summary still arrives, for a sheet that has gone
        waitUntil(() -> prices.getTariffDetails().getValue() != null);

        // The late summary reaches a model whose sheet is gone, and the host activity must not
        // have been finished by it.
        assertFalse(host.isFinishing());
    }

    @Test
    public void aSessionsPricesSheetLeavesOutTheNotesAndRestrictions() {
        logIn();
        ParkingZone zone = first(new NearbyLocationsLoader(app, "81001").fetchLocations()).getZones().get(0);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // requireView succeeds here because showNow commits the transaction synchronously, so the
        // sheet's view already exists.
        View sheet = sessionPrices(host, zone).requireView();

        LinearLayout tariffs = sheet.findViewById(R.id.tariff_data);
        idleUntil(() -> tariffs.getChildCount() > 0);

        // the zone has notes and a maximum stay, which the booking screen's summary shows
        assertEquals(View.GONE, sheet.findViewById(R.id.notes_layout).getVisibility());
        // Both sections stay hidden even after rows have loaded, because "tag_session" is set in
        // the arguments.
        assertEquals(View.GONE, sheet.findViewById(R.id.restrictions_layout).getVisibility());
    }

    /** The prices sheet as a session's details open it: "zone" and "tag_session" in its arguments. */
    private static PricesBottomSheetFragment sessionPrices(AppCompatActivity host, ParkingZone zone) {
        Bundle args = new Bundle();
        args.putBoolean("tag_session", true);
        args.putParcelable("zone", zone);
        PricesBottomSheetFragment sheet = new PricesBottomSheetFragment();
        sheet.setArguments(args);
        // showNow, rather than show, adds the sheet before it returns, so callers can use its view
        // and dismiss it straight away.
        sheet.showNow(host.getSupportFragmentManager(), PricesBottomSheetFragment.class.getSimpleName());
        // Runs the sheet's own nested transactions too, so any child fragments exist before the
        // sheet is handed back.
        sheet.getChildFragmentManager().executePendingTransactions();
        return sheet;
    }
}
