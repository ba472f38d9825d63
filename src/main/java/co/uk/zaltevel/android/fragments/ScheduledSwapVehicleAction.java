/*
 * Handles a change-vehicle tap on a scheduled session card. It records an analytics event with the
 * zone number, a hashed parking id, the scheduled session type label and the source "Card". It
 * then opens the swap vehicle screen for that session.
 */
package co.uk.zaltevel.android.fragments;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.SwapVehicleActivity;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class ScheduledSwapVehicleAction implements Action1 {

    public final ScheduledSessionsFragment fragment;

    public ScheduledSwapVehicleAction(ScheduledSessionsFragment fragment) {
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
        // Stays empty if MD5 is unavailable; the event is still sent in that case.
        String hashedId = "";
        // The parking id is sent to analytics as an MD5 hex digest
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null audit link throws NullPointerException here, and the bytes come from the
            // platform default charset.
            digest.update(auditId.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps each byte in 0..255, so -1 becomes "ff" and 10 becomes
                // "0a", giving 32 hex characters in total.
                builder.append(String.format("%02x", b & 0xff));
            }
            hashedId = builder.toString();
        } catch (NoSuchAlgorithmException e) {}
        eventPropertiesBuilder.putString("Parking ID", hashedId);
        // The session type label here comes from a string resource, not from the session object.
        eventPropertiesBuilder.putString("Session type", fragment.getString(R.string.sessions_scheduled));
        eventPropertiesBuilder.putString("Selected from", "Card");
        tracker.track("sessions_change_vrm", eventPropertiesBuilder.getParams());
        // Opened with the flag argument set to true, the same as in the active list's swap action.
        fragment.startActivity(SwapVehicleActivity.createIntent(fragment.getContext(), parkingSession, true));
    }
}
