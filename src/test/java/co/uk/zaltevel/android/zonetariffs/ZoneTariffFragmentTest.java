package co.uk.zaltevel.android.zonetariffs;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.model.ParkingZone;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.chooseLocation.NearbyLocationsLoader;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;

/** Job 36: a zone's tariff summary, prices by period, restrictions and fees (GET tariff-summary). */
@RunWith(RobolectricTestRunner.class)
public class ZoneTariffFragmentTest extends BackendTest {

    @Test
    public void theSummaryShowsTheZonesPricesAndFees() {
        logIn();
        ParkingZone zone = first(new NearbyLocationsLoader(app, "81001").fetchLocations()).getZones().get(0);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ZoneTariffFragment fragment = new ZoneTariffFragment();
        Bundle args = new Bundle();
        args.putParcelable("zone", zone);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        LinearLayout tariffs = fragment.requireView().findViewById(R.id.tariff_data);
        idleUntil(() -> tariffs.getChildCount() > 0);

        String shown = Views.textOf(fragment.requireView());
        assertTrue(shown, shown.contains("81001"));
        assertTrue(shown, shown.contains("Mon-Sat 08:00-18:00"));
        assertTrue(shown, shown.contains("£1.20"));
        assertTrue(shown, shown.contains("£3.60"));
        assertTrue(shown, shown.contains("EX1 1AA"));
    }
}
