/*
 * Each emission rebuilds the adapter: zones become text rows, and menu clicks from the new adapter
 * go to SeePricesAction along with the same zone list. A row's position therefore maps straight
 * back to its zone.
 */
package co.uk.zaltevel.android.autopay;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.model.ParkingZone;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.adapters.StringMenuAdapter;

import java.util.ArrayList;

/**
 * Shows the Autopay locations of {@link AutopayInfoActivity} in a menu list.
 */
public final class LocationsObserver implements Observer<ArrayList<ParkingZone>> {

    public final AutopayInfoActivity activity;

    public LocationsObserver(AutopayInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onChanged(ArrayList<ParkingZone> locations) {

        final RecyclerView autopayLocationsRecycler = (RecyclerView)activity.findViewById(R.id.autopay_locations_recycler);

        autopayLocationsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        final StringMenuAdapter menuAdapter = new StringMenuAdapter(R.menu.menu_autopay_info);
        // Each item reads "<zone name>, <zone location>"
        final ArrayList<String> items = new ArrayList<>(locations.size());
        for (ParkingZone location : locations) {
            items.add(location.getZoneName() + ", " + location.getZoneLocation());
        }
        // A copy is passed, so later changes to items do not reach the adapter.
        menuAdapter.setItems(new ArrayList<>(items));
        // A new subscription is made on every emission and is not kept here. The click positions
        // index into locations, so the order of rows must match the order of that list.
        menuAdapter.getMenuItemClicks().subscribe(new SeePricesAction(activity, locations));

        autopayLocationsRecycler.setAdapter(menuAdapter);
    }
}
