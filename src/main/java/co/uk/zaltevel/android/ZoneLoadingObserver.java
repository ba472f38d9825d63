/*
 * Once a zone is loaded, forwards it to the next booking screen and closes the loading screen.
 * When the remote-config flag "use_first_time_user_flow" is true, the first-booking screen gets
 * the zone under the key "Zone"; otherwise the tariff screen gets it under "zone". Both are
 * cleared to the top.
 */
package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.firstBooking.FirstBookingActivity;
import co.uk.zaltevel.android.newbooking.NewBookingTariffActivity;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;

import app.account.model.ParkingZone;

public final class ZoneLoadingObserver implements Observer {
    public final ZoneLoadingActivity activity;

    public ZoneLoadingObserver(ZoneLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        Activity activity = this.activity;
        ParkingZone zone = (ParkingZone) object;
        ZoneLoadingActivity.Companion companion = ZoneLoadingActivity.Companion;
        Intent intent;
        if ("parkapp".equals("parkapp") && RemoteConfig.Companion.getInstance().getBoolean("use_first_time_user_flow")) {
            intent = new Intent(activity, FirstBookingActivity.class);
            intent.putExtra("Zone", zone);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(activity, NewBookingTariffActivity.class);
            intent.putExtra("zone", zone);
        }
        // Extras are copied after the zone is put, so an incoming extra with the same key replaces
        // it.
        intent.putExtras(activity.getIntent()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Zero for both animations makes the switch to the next screen show no transition.
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
