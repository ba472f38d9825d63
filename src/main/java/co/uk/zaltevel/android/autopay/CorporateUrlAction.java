/*
 * When its Rx stream emits, opens the corporate web address from string resources with a view
 * intent. If no installed app can handle that intent, it shows a short toast that names the
 * address instead.
 */
package co.uk.zaltevel.android.autopay;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import co.uk.zaltevel.android.R;

import rx.functions.Action1;

public final class CorporateUrlAction implements Action1<Void> {

    public final AutoPayActivity activity;


    public CorporateUrlAction(AutoPayActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void call(Void ignored) {
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.corporate_url)));
        // resolveActivity returns null when no app handles the intent. Starting the intent anyway
        // would throw ActivityNotFoundException, so that case takes the toast path.
        if(intent.resolveActivity(this.activity.getPackageManager()) != null) {
            this.activity.startActivity(intent);
        } else {
            Toast.makeText(this.activity, this.activity.getString(R.string.corporate_url_no_browser, this.activity.getString(R.string.corporate_url)), Toast.LENGTH_SHORT).show();
        }
    }
}
