/*
 * Handles a change-vehicle tap on an active session card. It records an analytics event with the
 * zone number, a hashed parking id, the session's own type label and the source "Card". It then
 * opens the swap vehicle screen for that session.
 */
package co.uk.zaltevel.android.fragments;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.SwapVehicleActivity;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class SwapVehicleAction implements Action1 {

    public final ActiveSessionsFragment fragment;

    public SwapVehicleAction(ActiveSessionsFragment fragment) {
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
        // Stays empty if MD5 is unavailable, so the event still goes out with an empty "Parking
        // ID".
        String hashedId = "";
        // The parking id is sent to analytics as an MD5 hex digest
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getAuditLink must be non-null, or this throws NullPointerException. getBytes uses the
            // platform default charset.
            digest.update(auditId.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Each byte is masked to 0..255 and printed as two lowercase hex digits, so a byte
                // of -16 becomes "f0".
                builder.append(String.format("%02x", b & 0xff));
            }
            hashedId = builder.toString();
        } catch (NoSuchAlgorithmException e) {}
        eventPropertiesBuilder.putString("Parking ID", hashedId);
        // getType must return non-null, or the call to toString throws.
        String sessionType = parkingSession.getType().toString();
        // Capitalises only the first character and lowercases the rest, so a type printed as "ABC"
        // becomes "Abc". An empty type string makes substring(0, 1) throw
        // StringIndexOutOfBoundsException.
        eventPropertiesBuilder.putString("Session type", sessionType.substring(0, 1).toUpperCase() + sessionType.substring(1).toLowerCase());
        eventPropertiesBuilder.putString("Selected from", "Card");
        tracker.track("sessions_change_vrm", eventPropertiesBuilder.getParams());
        // The intent uses the fragment's context, the tapped session and a flag set to true.
        fragment.startActivity(SwapVehicleActivity.createIntent(fragment.getContext(), parkingSession, true));
    }
}
