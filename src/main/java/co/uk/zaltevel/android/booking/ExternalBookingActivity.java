/*
 * Handles an incoming intent that carries a "StationCode" extra. It looks up the zone whose Code
 * matches that value within the configured country and, if a zone is found, launches the tariff
 * booking screen for that zone's number. It never shows its own screen: both branches call
 * super.onCreate and then finish straight away.
 */
package co.uk.zaltevel.android.booking;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.database.DatabaseHelper;
import co.uk.zaltevel.android.model.Zone;

/**
 * Reads a station code from the intent and opens booking for the matching zone.
 */
public class ExternalBookingActivity extends BaseActivity {

    /**
     * Returns false, where the permit zone screen returns true, so this entry point is opened
     * without asking for a logged-in user.
     */
    @Override
    protected final boolean requiresAuth() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String stationCode = this.getIntent().getStringExtra("StationCode");
        Zone zone = null;

        if (!TextUtils.isEmpty(stationCode)) {

            DatabaseHelper db = getDatabaseHelper();
            Zone queryObject = new Zone();
            // The station code is bound through the ? argument, while the country code is joined
            // into the SQL text directly.
            String selection = "Code = ? AND CountryCode = " + db.config.getCountryCode();
            String[] selectionArgs = new String[] { stationCode };
            // The query is distinct; if several rows still match, only the first is read.
            Cursor cursor = DatabaseHelper.localDb.query(true, Zone.TABLE_NAME, queryObject.getColumns(),
                    selection, selectionArgs, null, null, null, null);
            new StringBuilder("Cursor Count: ").append(cursor.getCount());
            if(cursor!=null) {

                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    zone = Zone.fromCursor(cursor);
                    cursor.close();
                }
                else {
                    cursor.close();
                }
            }

            //code to apply chiltern theme
            applyTheme(R.style.ChilternTheme);
            // The theme is applied before super.onCreate, so it is already set when the base class
            // builds the activity.
            super.onCreate(savedInstanceState);

            if (zone != null) {
                Intent i = new Intent().setClass(ExternalBookingActivity.this, BookingTariffActivity.class);
                // zoneNumber is held as text and parsed here, so a non-numeric value would throw
                // NumberFormatException.
                i.putExtra("ZoneNum", Integer.parseInt(zone.zoneNumber));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            //destroy current activity
            this.finish();

        } else {
            // A missing or empty station code skips the query and any navigation.
            super.onCreate(savedInstanceState);
            this.finish();
        }
    }
}
