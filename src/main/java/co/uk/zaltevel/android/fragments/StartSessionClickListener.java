/*
 * Reopens MainActivity, copying the current activity's extras except ShowActiveSessions. It does
 * nothing if the fragment has no activity.
 */
package co.uk.zaltevel.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import co.uk.zaltevel.android.MainActivity;

public final class StartSessionClickListener implements View.OnClickListener {
    /**
     * Used to reach the fragment's activity and its intent, and to start the new activity.
     */
    public final ActiveSessionsFragment fragment;

    public StartSessionClickListener(ActiveSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            Intent intent = new Intent(this.fragment.getActivity(), MainActivity.class);
            Intent activityIntent = activity.getIntent();
            if (activityIntent != null) {
                intent.putExtras(activityIntent);
                intent.removeExtra("ShowActiveSessions");
            }
            // Activities above an existing MainActivity are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.fragment.startActivity(intent);
        }
    }
}
