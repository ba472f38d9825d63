/*
 * Opens the connector filter dialog, which loads connector types into a grid. A tile click must
 * report the type's id to the listener and store it under ConnectorTypeFilter. The same id then
 * goes into a charge-points request around a fixed point, and the response is grouped into
 * stations and labelled. The second test stores all first and checks that clicking the all tile
 * reports null and removes the key.
 */
package co.uk.zaltevel.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.pojos.EvChargingStation;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.utils.EvConnectorLabelBuilder;
import ev.model.entity.ConnectorType;
import evcharging.api.client.models.stations.ChargingStationsResponse;
import evcharging.api.client.requests.stations.ChargingStationsRequest;
import rx.observers.TestSubscriber;

/** EV charge points and the connector-type filter, from the charge-point API (BACKEND_URL + ev/). */
@RunWith(RobolectricTestRunner.class)
public class EvConnectorFilterDialogTest extends BackendTest {

    @Test
    public void theFilterListsTheConnectorTypesAndAChoiceFiltersTheChargePoints() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EvConnectorFilterDialog dialog = new EvConnectorFilterDialog();
        List<String> reported = new ArrayList<>();
        // The listener collects every value reported, so the number of reports can be checked as
        // well.
        dialog.setListener(reported::add);
        dialog.showNow(activity.getSupportFragmentManager(), "filters");

        ViewGroup grid = dialog.requireView().findViewById(R.id.ev_connector_list);
        // The tiles arrive only after the types load, so the test waits for the first one.
        idleUntil(() -> grid.getChildCount() > 0);
        // the registry's eight types are all known to the app
        assertEquals(8, grid.getChildCount());
        View type2 = null;
        // Finds the tile whose description reads Type 2; if several did, the last one would be
        // kept.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if ("Type 2".equals(((TextView) tile.findViewById(R.id.description)).getText().toString())) {
                type2 = tile;
            }
        }
        type2.performClick();

        // The tile reports its type's id as the string 6, the same string is stored, and the
        // tile's tag holds the ConnectorType whose id is 6.
        assertEquals(List.of("6"), reported);
        SharedPreferences prefs = new AppPreferences(activity).preferences;
        assertEquals("6", prefs.getString("ConnectorTypeFilter", null));
        assertEquals(6, (int) ((ConnectorType) type2.getTag()).getId());

        // the map asks for the charge points near a place with that connector
        TestSubscriber<ChargingStationsResponse> nearby = new TestSubscriber<>();
        // The last argument is the connector id 6 chosen above; the coordinates and the other
        // numbers are passed as they stand.
        new ChargingStationsRequest(activity, 51.5101, -0.1340, 100, 5, 6).execute().subscribe(nearby);
        // The wait ends on completion or on an error, so a failed request does not hang the test;
        // assertNoErrors then fails it.
        idleUntil(() -> nearby.getCompletions() > 0 || !nearby.getOnErrorEvents().isEmpty());
        nearby.assertNoErrors();
        ArrayList<EvChargingStation> stations = new EvConnectorLabelBuilder()
                .groupStations(nearby.getOnNextEvents().get(0).getStations());
        // EV-0001 and EV-0002 stand a metre apart: one station; the kerbside one has Type 2 too
        assertEquals(2, stations.size());
        // The first group must carry the car park level name, and its connector label must list
        // Type 2.
        assertEquals("Station Car Park level 1", stations.get(0).getName());
        assertTrue(new EvConnectorLabelBuilder().buildConnectorLabel(activity, stations.get(0)).toString().contains("Type 2"));
    }

    @Test
    public void choosingTheStoredTypeAgainClearsTheFilter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Stores all before the dialog opens; clicking the all tile must then remove the key
        // rather than write all again.
        new AppPreferences(activity).editor.putString("ConnectorTypeFilter", "all").commit();
        EvConnectorFilterDialog dialog = new EvConnectorFilterDialog();
        List<String> reported = new ArrayList<>();
        dialog.setListener(reported::add);
        dialog.showNow(activity.getSupportFragmentManager(), "filters");

        dialog.requireView().findViewById(R.id.ev_connector_all).performClick();

        assertEquals(1, reported.size());
        // The single report is null, meaning no filter.
        assertNull(reported.get(0));
        assertNull(new AppPreferences(activity).preferences.getString("ConnectorTypeFilter", null));
    }
}
