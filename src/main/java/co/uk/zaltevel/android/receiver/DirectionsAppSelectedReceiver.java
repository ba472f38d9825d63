package co.uk.zaltevel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast Receiver that is notified when the user picks an app to open directions with.
 * On Android API level 22 and above, the label of the chosen app is added as
 * "Navigation app used" to the event properties passed through the intent extras,
 * and the event whose name is passed through the intent extras is tracked.
 *
 */

public class DirectionsAppSelectedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle activityInfo = intent.getExtras();
        if (activityInfo != null && !activityInfo.isEmpty()) {
            String eventName = activityInfo.getString("EventName");
            // EXTRA_CHOSEN_COMPONENT exists only from API 22 (LOLLIPOP_MR1), so older versions
            // track nothing. Without "EventName" nothing is tracked either.
            if (eventName != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                String appLabel = null;
                ComponentName activityApp = (ComponentName) activityInfo.get(Intent.EXTRA_CHOSEN_COMPONENT);
                if (activityApp != null) {
                    // Known packages get fixed labels without a package lookup.
                    if ("com.google.android.apps.maps".equals(activityApp.getPackageName())) {
                        appLabel = "Google Maps";
                    } else if ("com.waze".equals(activityApp.getPackageName())){
                        appLabel = "Waze";
                    } else {
                        PackageManager pckgManager = context.getPackageManager();
                        try {
                            ApplicationInfo info = pckgManager
                                .getApplicationInfo(activityApp.getPackageName(), PackageManager.GET_META_DATA);
                            appLabel = (String) pckgManager.getApplicationLabel(info);
                        } catch (PackageManager.NameNotFoundException ignore) { /* Ignore any error, appLabel will be null. */ }
                    }
                }

                try {
                    String eventProperties = activityInfo.getString("EventProps");
                    // A missing "EventProps" starts an empty object. Malformed JSON throws
                    // JSONException, and the event is then not tracked.
                    JSONObject eventProps = (eventProperties != null) ? new JSONObject(eventProperties) : new JSONObject();
                    // If no label was found, putting null removes the key, so the property is left
                    // out.
                    eventProps.put("Navigation app used", appLabel);
                    CompositeEventTracker.getInstance(context).track(eventName, eventProps);
                } catch (JSONException ignore) { /* Ignore any error. */ }
            }
        }
    }
}
