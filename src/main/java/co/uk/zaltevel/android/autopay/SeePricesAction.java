/*
 * Opens a zone's price page in WebViewActivity when the see-prices menu item is chosen on a
 * location row. The click pair carries the row position first and the menu item id second. The
 * position selects the stored zone, and its zone number is formatted into a path that is appended
 * to a fixed base address.
 */
package co.uk.zaltevel.android.autopay;

import android.content.Intent;
import android.net.Uri;

import app.account.model.ParkingZone;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.WebViewActivity;

import java.util.ArrayList;

import kotlin.Pair;

import rx.functions.Action1;

public final class SeePricesAction implements Action1<Pair<Integer, Integer>> {

    public final AutopayInfoActivity activity;
    public final ArrayList locations;


    public SeePricesAction(AutopayInfoActivity activity, ArrayList locations) {

        this.activity = activity;
        this.locations = locations;
    }

    @Override
    public final void call(Pair<Integer, Integer> itemClick) {

        // The position must be a valid index into locations, otherwise get throws
        // IndexOutOfBoundsException.
        int position = ((Number)itemClick.getFirst()).intValue();
        // Clicks on any other menu item id are ignored.
        if(((Number)itemClick.getSecond()).intValue() == R.id.action_see_prices) {

            final String pricePath = activity.getString(R.string.session_details_prices_url,
                    ((ParkingZone)this.locations.get(position)).getZoneNumber());
            final Intent intent = (new Intent()).setClass(activity, WebViewActivity.class);
            // The address and header travel under the extra keys "URL" and "Title", so the
            // receiving activity has to read the same keys.
            intent.putExtra("URL", Uri.parse("https://www.parking.example" + pricePath).toString());
            intent.putExtra("Title", activity.getString(R.string.session_details_prices_header));
            activity.startActivity(intent);
        }
    }
}
