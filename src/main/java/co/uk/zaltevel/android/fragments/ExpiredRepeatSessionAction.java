/*
 * Handles a repeat-session tap on an expired session card. It records an analytics event with the
 * zone number, a hashed parking id and the source "Card". It then opens the zone loading screen,
 * set up to park again with the same session.
 */
package co.uk.zaltevel.android.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.ZoneLoadingActivity;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class ExpiredRepeatSessionAction implements Action1 {

    public final ExpiredSessionFragment fragment;

    public ExpiredRepeatSessionAction(ExpiredSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        // The tracker is looked up from the fragment's context each time the action runs.
        CompositeEventTracker tracker = CompositeEventTracker.getInstance(fragment.getContext());
        EventPropertiesBuilder eventPropertiesBuilder = new EventPropertiesBuilder();
        eventPropertiesBuilder.putString("Zone number", parkingSession.getZoneNumber());
        String auditId = parkingSession.getAuditLink();
        // Stays empty if the MD5 algorithm is unavailable; the event is then still sent, with an
        // empty "Parking ID".
        String hashedId = "";
        // The parking id is sent to analytics as an MD5 hex digest
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(auditId.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, so a byte
                // of -1 becomes "ff" and the 16-byte digest becomes 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            hashedId = builder.toString();
        } catch (NoSuchAlgorithmException e) {}
        eventPropertiesBuilder.putString("Parking ID", hashedId);
        eventPropertiesBuilder.putString("Selected from", "Card");
        // The event is tracked before the activity starts, so it is recorded even if starting the
        // activity then throws.
        tracker.track("sessions_repeat_session", eventPropertiesBuilder.getParams());
        ZoneLoadingActivity.Companion companion = ZoneLoadingActivity.Companion;
        Context context = fragment.requireContext();
        fragment.startActivity(companion.createIntentToParkAgain(context, parkingSession));
    }
}
