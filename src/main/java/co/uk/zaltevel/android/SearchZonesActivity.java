/*
 * Lists parking zones that match a search query or lie near a location. loadZones reads the
 * current intent. An ACTION_SEARCH intent runs a LIKE query on zone name or number within the
 * selected country, sorted by name. Any other intent asks the database for zones near the
 * latSearch and longSearch extras, falling back to the saved location. onNewIntent swaps in the
 * new intent and reloads, so a search started from this screen refreshes the same list.
 */
package co.uk.zaltevel.android;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.zaltevel.android.adapters.ZoneAdapter;
import co.uk.zaltevel.android.base.BaseNavigationActivity;
import co.uk.zaltevel.android.database.DatabaseManager;
import co.uk.zaltevel.android.model.Zone;
import co.uk.zaltevel.android.prefs.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class SearchZonesActivity extends BaseNavigationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenLayout(R.layout.activity_search_zones, false);
        showBackButton();
        loadZones();
    }

    /**
     * Re-used loading of zones
     */
    private void loadZones() {
        DatabaseManager db = getDatabase();

        List l;
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            query = query.trim();
            // match the query against zone name or number within the current country
            ArrayList results = new ArrayList<>();
            Zone zone = new Zone();
            // The query is bound through selectionArgs wrapped in %, so it matches anywhere: "12"
            // matches number 120 and any name containing 12. The country code is concatenated into
            // the SQL directly.
            String selection = "((Name like ?) OR (Num like ?)) AND CountryCode = " + db.prefs.getCountryCode();
            String[] selectionArgs = {"%" + query + "%", "%" + query + "%"};
            // distinct is true, so duplicate rows are dropped, and no row limit is applied to
            // search results.
            Cursor cursor = DatabaseManager.database.query(true, Zone.TABLE_NAME, zone.getColumns(), selection, selectionArgs, null, null, "Name ASC", null);
            new StringBuilder("Cursor Count: ").append(cursor.getCount());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    new Zone();
                    results.add(Zone.fromCursor(cursor));
                }
                cursor.close();
            }
            l = results;
        } else {
            PrefsManager prefs = getPrefs();
            // Missing location extras fall back to the last saved latitude and longitude.
            double latd = intent.getDoubleExtra("latSearch", prefs.getLatitude());
            double lond = intent.getDoubleExtra("longSearch", prefs.getLongitude());
            // NEARBY_LIMIT is passed as the third argument to getZonesNear.
            l = db.getZonesNear(latd, lond, AppConfig.NEARBY_LIMIT);
        }

        TextView noResults = (TextView) findViewById(R.id.noSearch);
        ListView lv = (ListView) findViewById(R.id.listView);
        if (l.size() > 0) {
            noResults.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            ZoneAdapter zoneAdapter = new ZoneAdapter(this, l);
            // Distance, location and zone number are shown for both kinds of result.
            zoneAdapter.showDistance = true;
            zoneAdapter.showLocation = true;
            zoneAdapter.showZoneNumber = true;
            lv.setAdapter(zoneAdapter);
        } else {
            noResults.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent comes first because loadZones reads getIntent; without it the old search would
        // be repeated.
        setIntent(intent);
        loadZones();
    }
}
