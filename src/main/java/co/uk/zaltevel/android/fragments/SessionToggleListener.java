package co.uk.zaltevel.android.fragments;

import android.view.View;

/**
 * Reloads the active sessions when clicked, passing true to loadSessions.
 */
public final class SessionToggleListener implements View.OnClickListener {

    public final ActiveSessionsFragment fragment;

    public SessionToggleListener(ActiveSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.loadSessions(true);
    }
}
