/*
 * Lists the zones covered by a multi-zone permit, given by the "PermitID" string extra, and lets
 * the user pick one. loadPermitZones runs from onCreate and again from onNewIntent, so a new
 * permit ID replaces the list. It checks the permit, queries its zones from the local database,
 * fills the list and attaches a click listener that reads the permit field. A missing ID, an
 * unknown or single-zone permit, or no matching zones each lead to the generic error.
 */
package co.uk.zaltevel.android.booking;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.database.DatabaseHelper;
import co.uk.zaltevel.android.model.Permit;
import co.uk.zaltevel.android.model.Zone;

import java.util.ArrayList;

/**
 * Activity that directs user to zone
 */
public class SelectZonePermitBookingActivity extends BaseActivity {

    /**
     * Set by loadPermitZones and read by the item click listener when a zone is chosen.
     */
    Permit permit;

    @Override
    protected final boolean requiresAuth() {
        return true; // Require user to be logged in for this page
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_search_zones, false); // Use same layout as search zones
        setupToolbar();

        loadPermitZones();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent is needed so that getIntent inside loadPermitZones sees the new extras and not
        // the ones the activity started with.
        setIntent(intent);
        loadPermitZones();
    }

    private void loadPermitZones() {
        DatabaseHelper dbh = getDatabaseHelper();
        // Read as a String; the permit row listener stores the ID as a String, which
        // getStringExtra needs.
        String permitId = getIntent().getStringExtra("PermitID");
        if (TextUtils.isEmpty(permitId)) {
            showError(getString(R.string.generic_sorry_error), true);
            return;
        }
        // Load the permit from the intent and check validity
        permit = (Permit) dbh.findPermit(new Permit(), permitId);
        // A permit with a single zone is rejected here, since this screen only picks among several
        // zones.
        if (permit == null || permit.getId() == null || !permit.isMultiZone()) {
            showError(getString(R.string.generic_sorry_error), true);
            return;
        }

        // Get list of permit zones from local DB
        String[] zoneNumbers = permit.zoneNumbers;
        ArrayList<Zone> zones = new ArrayList<>();

        Zone queryObject = new Zone();
        String[] args = new String[zoneNumbers.length];
        StringBuffer qmarks = new StringBuffer();
        // One placeholder is added per zone number, so three numbers give "?,?,?" with args
        // holding the three values in the same order.
        for (int i = 0; i < zoneNumbers.length; i++) {
            args[i] = zoneNumbers[i];
            qmarks.append("?");
            if (i != zoneNumbers.length - 1) {
                qmarks.append(",");
            }
        }
        // The zone numbers are bound as arguments, while the country code is joined into the SQL
        // text.
        String selection = "Num IN (" + qmarks.toString() + ")" + " AND "
                + "CountryCode = " + dbh.config.getCountryCode();
        // Distinct rows, ordered by Num ascending, so the list shows zones in number order.
        Cursor cursor = DatabaseHelper.localDb.query(true, Zone.TABLE_NAME,
                queryObject.getColumns(), selection, args, null, null, "Num ASC", null);

        new StringBuilder("Cursor Count: ").append(cursor.getCount());
        if (cursor != null) {
            // The cursor starts before the first row, so moveToNext visits every row, including
            // the first.
            while (cursor.moveToNext()) {
                queryObject = new Zone();
                // A fresh Zone is created for each row so that list entries are separate objects.
                zones.add(queryObject.fromCursor(cursor));
            }
            cursor.close();
        }

        // Display zones
        TextView noResults = (TextView) findViewById(R.id.noSearch);
        ListView listView = (ListView) findViewById(R.id.listView);
        if (zones.size() > 0) {
            noResults.setVisibility(View.GONE);
            // ArrayAdapter shows each Zone's toString as the row text.
            ArrayAdapter<Zone> zoneAdapter = new ArrayAdapter<Zone>(SelectZonePermitBookingActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, zones);
            listView.setAdapter(zoneAdapter);

            // Add onclick event to items in zonelist
            listView.setOnItemClickListener(new SelectZonePermitBookingActivity$1(this, zones));

        } else {
            // With no matching zones the list is hidden and the generic error is shown.
            listView.setVisibility(View.GONE);
            showError(getString(R.string.generic_sorry_error), true);
        }

    }
}
