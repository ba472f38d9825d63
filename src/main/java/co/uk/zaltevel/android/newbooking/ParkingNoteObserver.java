/*
 * LiveData observer that puts the zone's parking note into the zone details fragment's text view.
 * The note is rendered as HTML with clickable links, and the view is hidden when no note is
 * emitted.
 */
package co.uk.zaltevel.android.newbooking;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;

import androidx.core.text.HtmlCompat;

public final class ParkingNoteObserver implements Observer {

    public final ZoneDetailsFragment fragment;

    /** Shows the parking note with clickable links, or hides it when there is none. */
    @Override
    public final void onChanged(Object obj) {
        ZoneDetailsFragment zoneDetailsFragment = this.fragment;
        String note = (String) obj;
        // The view is looked up from the fragment's root view on each change, so that root view
        // must exist when a value arrives.
        TextView parkingNote = (TextView) zoneDetailsFragment.getView().findViewById(R.id.ParkingNote);

        if (note == null) {
            // Only the visibility changes here. The old text stays in the view until a later
            // non-null note replaces it.
            parkingNote.setVisibility(View.GONE);
            return;
        }

        // Legacy mode turns the HTML into styled text. For example, a note containing an anchor
        // tag becomes a link span, and an empty string leaves the view visible but blank.
        parkingNote.setText(HtmlCompat.fromHtml(note, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without this movement method, link spans would show but not respond to taps.
        parkingNote.setMovementMethod(LinkMovementMethod.getInstance());
        // This is needed because an earlier null note may have hidden the view.
        parkingNote.setVisibility(View.VISIBLE);
    }

    public ParkingNoteObserver(ZoneDetailsFragment zoneDetailsFragment) {
        this.fragment = zoneDetailsFragment;
    }

}
