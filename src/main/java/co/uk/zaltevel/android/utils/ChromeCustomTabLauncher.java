/*
 * Opens a URL in a Custom Tab when any app that can view it also offers the Custom Tabs service,
 * and otherwise with a plain ACTION_VIEW intent. It first lists the activities that resolve the
 * view intent, then keeps those whose package answers the Custom Tabs service action.
 */
package co.uk.zaltevel.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import co.uk.zaltevel.android.R;

import java.util.ArrayList;
import java.util.List;

public class ChromeCustomTabLauncher {

    public void openUrl(Context context, String url) {
        final String CUSTOM_TAB_INTENT = "android.support.customtabs.action.CustomTabsService";
        PackageManager packageManager = context.getPackageManager();
        Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> qResolveList = packageManager.queryIntentActivities(actionIntent, 0);
        List<ResolveInfo> customTabsHandlers = new ArrayList<>();
        for (ResolveInfo resolveInfo : qResolveList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CUSTOM_TAB_INTENT);
            serviceIntent.setPackage(resolveInfo.activityInfo.packageName);
            // A package counts as a Custom Tabs handler only if it exposes a service for that
            // action; resolveService returns null otherwise.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                customTabsHandlers.add(resolveInfo);
            }
        }

        // Use a Custom Tab when some browser supports it
        if (customTabsHandlers.size() > 0) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            builder.setToolbarColor(ContextCompat.getColor(context, R.color.app_green));

            // The Custom Tab intent carries no data until the URL is set here.
            customTabsIntent.intent.setData(Uri.parse(url));
            ContextCompat.startActivity(context, customTabsIntent.intent, null);
        } else {
            // Otherwise hand the URL to any app that can view it
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no installed app can view the URL, startActivity throws
            // ActivityNotFoundException.
            context.startActivity(webIntent);
        }
    }
}
