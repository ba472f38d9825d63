/*
 * Whenever its Rx source emits, opens the corporate URL string resource in a viewer for
 * VehicleDetailsActivity and ignores the emitted value.
 */
package co.uk.zaltevel.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import rx.functions.Action1;

public final class CorporateUrlAction implements Action1 {

	public final VehicleDetailsActivity activity;

	@Override
	public final void call(Object o) {
		Activity activity = this.activity;
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.corporate_url)));
		// resolveActivity returns null when no installed app can handle the VIEW intent;
		// startActivity would then throw, so a short toast naming the URL is shown instead.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, activity.getString(R.string.corporate_url_no_browser, activity.getString(R.string.corporate_url)), Toast.LENGTH_SHORT).show();
		}
	}

	public CorporateUrlAction(VehicleDetailsActivity activity) {
		this.activity = activity;
	}
}
