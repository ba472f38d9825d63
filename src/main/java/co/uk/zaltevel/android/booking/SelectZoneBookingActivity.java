/*
 * Booking start screen that reaches the tariff screen either by a typed zone number, checked in
 * submitZone and triggered by the keyboard or Park button listeners, or by tapping a stored permit
 * row. Two intents are built once in onCreate and shared with the listener classes: zoneIntent
 * targets BookingTariffActivity and permitIntent the multi-zone permit picker. Listeners add
 * extras to these intents before starting them. Recent parkings are listed on creation and again
 * on each resume, and a banner linking to the card list appears when the card check reports
 * expiry.
 */
package co.uk.zaltevel.android.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.adapter.RecentParkingAdapter;
import co.uk.zaltevel.android.base.BaseNavigationActivity;
import co.uk.zaltevel.android.database.DatabaseHelper;
import co.uk.zaltevel.android.model.Permit;
import co.uk.zaltevel.android.model.Zone;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Activity that prompts user for a zone number for booking parking
 *
 */
public class SelectZoneBookingActivity extends BaseNavigationActivity {
    private EditText zoneInput;
    /**
     * Holds the normalised text of the last parsed zone number, or null when parsing failed.
     */
    private String zoneNumber;
    private LinearLayout permitsLayout, recentLayout;
    /**
     * The null check in onCreate relies on this starting value to set up the banner.
     */
    private LinearLayout messageLayout = null;

    /**
     * Package-private so the listener classes can add extras and start them; because they are
     * reused, extras from one tap stay on the intent until overwritten.
     */
    Intent zoneIntent, permitIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_select_zone);
        // The views looked up below come from the layout set just above, so they are found only
        // after it.
        setupNavigation();

        zoneIntent = new Intent().setClass(SelectZoneBookingActivity.this, BookingTariffActivity.class);
        permitIntent = new Intent().setClass(SelectZoneBookingActivity.this, SelectZonePermitBookingActivity.class);
        recentLayout = (LinearLayout) findViewById(R.id.recentSearchesLayout);

        zoneInput = (EditText) findViewById(R.id.ZoneSelect);
        zoneInput.setOnEditorActionListener(new SelectZoneBookingActivity$1(this));

        findViewById(R.id.ParkButton).setOnClickListener(new SelectZoneBookingActivity$2(this));

        permitsLayout = (LinearLayout) findViewById(R.id.llPermits);
        findViewById(R.id.goToHistory).setOnClickListener(new SelectZoneBookingActivity$3(this));

        // An empty Permit serves as the query object; the result is cast to ArrayList.
        ArrayList<Permit> permits = (ArrayList<Permit>) getDatabaseHelper().findPermits(new Permit());
        if (permits.size() == 0) { // Hide the permit space if no permits
            permitsLayout.setVisibility(View.GONE);


        } else {
            permitsLayout.setVisibility(View.VISIBLE);

            // A single listener serves every row; it works out which permit was tapped from the
            // row's tag.
            View.OnClickListener bookListener = new SelectZoneBookingActivity$4(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (Permit permit : permits) {
                if (permit != null) {

                    //inflate a new row
                    permit.toString();
                    View parking = inflater.inflate(R.layout.permit_list_row, permitsLayout, false);
                    TextView nameTv = (TextView) parking.findViewById(R.id.tvPermitType);
                    TextView cardTv = (TextView) parking.findViewById(R.id.tvPermitZone);
                    nameTv.setText(String.format(getString(R.string.permit_type_select_text), permit.typeName, permit.typeCode));
                    cardTv.setText(String.format(getString(R.string.permit_location_text), permit.zoneName, permit.zoneNumber));
                    parking.setOnClickListener(bookListener);
                    // The permit is stored on the row so the shared listener can read it back with
                    // getTag.
                    parking.setTag(permit);
                    permitsLayout.addView(parking);

                }
            }
        }
        // onResume calls this again, so on first start the list loads twice.
        loadRecentParkings();

        //Setting message layout
        if (messageLayout == null) {

            messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
            TextView editText = (TextView) messageLayout.findViewById(R.id.messageLayoutEditText);

            DatabaseHelper dbh = getDatabaseHelper();
            // When the card check reports expiry, focus moves to the zone input, the keyboard is
            // hidden and the banner is shown with a click-through to the card list.
            if (dbh.isCardExpired()) {

                zoneInput.requestFocus();
                // Hide the soft keyboard
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any exception here, such as when there is no focused view, is ignored and
                    // the keyboard simply stays as it is.
                    imm.hideSoftInputFromWindow(SelectZoneBookingActivity.this.getCurrentFocus().getWindowToken(), 0);

                } catch (Exception ex) {

                }
                editText.setText(R.string.expire_card_message);
                messageLayout.setOnClickListener(new SelectZoneBookingActivity$5(this));
                messageLayout.setVisibility(View.VISIBLE);

            } else if (messageLayout.getVisibility() == View.VISIBLE) {

                // If the card check passes while the banner is visible, the banner is hidden and
                // its click action removed.
                editText.setText(R.string.expire_card_message);
                messageLayout.setVisibility(View.GONE);
                messageLayout.setOnClickListener(null);


            }
        }

        //set user userId, email and name for analytics
        com.a.a.a_2.a(getSession().getUserId());
        com.a.a.a_2.c(getSession().getEmail());
        com.a.a.a_2.b(getSession().getFirstName() + " " + getSession().getLastName());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload recent parkings, in case something has changed when the activity resumed
        loadRecentParkings();
    }

    private void loadRecentParkings() {
        // Load recent parkings
        DatabaseHelper dbh = getDatabaseHelper();
        // The result is copied into a LinkedList, which is what the adapter is given.
        ArrayList recent = dbh.getRecent(1);
        LinkedList recentList = new LinkedList(recent);
        // An empty list hides the whole recent section instead of showing an empty list.
        if (recentList.size() > 0) {
            recentLayout.setVisibility(View.VISIBLE);
            ((ListView) recentLayout.findViewById(R.id.recentParkingList)).setAdapter(new RecentParkingAdapter(SelectZoneBookingActivity.this, recentList));
        } else {
            recentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Validates and submits zone number
     */
    protected final void submitZone() {

        zoneInput.setError(null);

        // Trigger parking
        boolean cancel = false;
        View focusView = null;
        try {
            // Parsing and re-printing normalises the input, so " 0042 " becomes 42 and then "42";
            // empty or non-numeric text throws, and the catch leaves zoneNumber null.
            zoneNumber = Integer.valueOf(Integer.parseInt(zoneInput.getText().toString().trim())).toString();
        } catch (Exception e) {
            e.printStackTrace();
            zoneNumber = null;
        }
        if (zoneNumber == null) {
            zoneInput.setError(getString(R.string.error_field_required));
            focusView = zoneInput;
            cancel = true;
        } else {
            // The lookup uses the normalised string, so "0042" and "42" find the same zone.
            Zone z = (Zone) getDatabaseHelper().findZone(new Zone(), zoneNumber);
            // A zone without an ID is treated as not found.
            if (z == null || z.getId() == null) {
                // Could not find zone number in local database
                zoneInput.setError(getString(R.string.invalid_zone));
                focusView = zoneInput;
                cancel = true;
            }
        }
        if (cancel) {

            // focusView is always set when cancel is true, since both error branches assign it.
            focusView.requestFocus();
        } else {
            zoneIntent.putExtra("ZoneNum", Integer.parseInt(zoneNumber));
            // Zeros overwrite any PermitID and PermitType that a permit tap left on the shared
            // zoneIntent.
            zoneIntent.putExtra("PermitID", 0);
            zoneIntent.putExtra("PermitType", 0);
            // Started for result with request code 200, the same code the permit zone picker uses.
            startActivityForResult(zoneIntent, 200);
        }
    }
}
