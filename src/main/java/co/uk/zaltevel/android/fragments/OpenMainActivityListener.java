/*
 * Takes the user back to the main screen when a view in the scheduled sessions list is clicked.
 */
package co.uk.zaltevel.android.fragments;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.MainActivity;

import java.util.Objects;

public final class OpenMainActivityListener implements View.OnClickListener {

    public final ScheduledSessionsFragment fragment;

    public OpenMainActivityListener(ScheduledSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        Objects.requireNonNull(fragment);
        Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainActivity in the
        // task, so the user returns to it instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
    }
}
