/*
 * Shows one parking zone passed in through the launching intent's "Zone" extra and offers actions
 * on it. onCreate builds a title with an on-street or off-street icon, then attaches listeners for
 * parking, showing the zone on a map and a ULEZ dialog. Each listener gets this activity and the
 * same zone. If the extra is absent, only an error dialog is shown and no buttons are wired. The
 * toolbar's up arrow closes the screen.
 */
package co.uk.zaltevel.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.utils.ZoneUtils;

import app.account.model.ParkingZone;

public class SearchZonesSelectActivity extends BaseActivity {

    /**
     * Exposed as a shared constant equal to RESULT_CANCELED; nothing in this class calls
     * setResult.
     */
    public static final int DEFAULT_RESULT = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_zones_select);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ParkingZone parkingZone = getIntent().getParcelableExtra("Zone");

        // A missing or unreadable extra leaves the layout unpopulated and ends in the sorry
        // dialog.
        if (parkingZone == null) {
            showInfoDialog(getString(R.string.generic_sorry_error), true);
        } else {

            TextView zoneTitle = findViewById(R.id.ZoneText);
            ZoneUtils zoneUtils = new ZoneUtils();

            // For example, number "123", name "High St" and location "Town" give "123 - High St,
            // Town".
            String formattedZoneNumberName = String.format("%s - %s, %s", parkingZone.getZoneNumber(), parkingZone.getZoneName(), parkingZone.getZoneLocation());
            zoneTitle.setText(formattedZoneNumberName);

            int iconResource = R.drawable.ic_parking_onstreet;

            // The on-street icon is the default; the null check keeps isTypeTwo from ever
            // receiving a null type.
            if (parkingZone.getZoneType() != null && zoneUtils.isTypeTwo(parkingZone.getZoneType())) {
                iconResource = R.drawable.ic_parking_offstreet;
            }
            // The chosen icon is drawn to the left of the title text at its intrinsic size.
            Drawable drawable =  ContextCompat.getDrawable(getBaseContext(), iconResource);
            zoneTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            findViewById(R.id.park_button).setOnClickListener(new ZoneLoadingClickListener(this, parkingZone));
            findViewById(R.id.map_button).setOnClickListener(new ShowZoneOnMapClickListener(this, parkingZone));

            View ulezButton = findViewById(R.id.zone_ulez_button);
            // The ULEZ button is removed from the layout (GONE) rather than hidden, unless
            // ZoneUtils reports a ULEZ zone.
            ulezButton.setVisibility(zoneUtils.isUlezZone(parkingZone) ? View.VISIBLE : View.GONE);
            ulezButton.setOnClickListener(new ShowUlezDialogClickListener(this, parkingZone));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home id is the toolbar's up arrow, made visible in onCreate, so it simply finishes
        // this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }
}
