/*
 * On click, opens the system app-details settings screen for this app's own package, where the
 * user can manage the app's settings.
 */
package co.uk.zaltevel.android.search;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class SearchSettingsListener implements View.OnClickListener {

    public final SearchActivity activity;

    public SearchSettingsListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Open the system settings page of this app
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The data URI has the form package:<package name>, and the settings action uses it to
        // pick which app's page to show.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
