/*
 * Translates internal event keys into Adjust event tokens and sends them through the Adjust SDK.
 * The constructor fills a fixed key-to-token map once per instance. track looks the key up,
 * ignores keys with no token, and otherwise builds and sends one AdjustEvent per call. When
 * properties are supplied, only their string values travel with the event, as partner parameters.
 * PrimarySingleton.getInstance must return an instance before any known key is tracked, because a
 * null result throws before the event is sent.
 */
package co.uk.zaltevel.android.utils.analytics;

import co.uk.zaltevel.android.utils.PrimarySingleton;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

public class AdjustEventTracker implements EventTracker {

    /**
     * Keys missing from this map are dropped by track without error.
     * registration_login_register_select, submit_user_details_completed,
     * registration_login_login_fail and rate_the_app_accepted also have Amplitude labels, so each
     * of them can feed both trackers.
     */
    private HashMap<String, String> tokens = new HashMap<>();

    public AdjustEventTracker() {
        tokens.put("first_open", "72lsv6");
        tokens.put("registration_login_troubleLoggingIn_select", "5h163x");
        tokens.put("clicked_help", "r5yjci");
        tokens.put("clicked_log_in", "ipern4");
        tokens.put("registration_login_bioLogin_select", "f9vmxu");
        tokens.put("registration_login_bioLogin_success", "kdni25");
        tokens.put("registration_login_login_success", "8ly2ds");
        tokens.put("registration_login_login_fail", "s9l4hk");
        tokens.put("registration_login_register_select", "qre1y7");
        tokens.put("finger_print_login_was_offered_at_reg", "xs2uh8");
        tokens.put("registration_regSuccessful_bioLoginPref_select", "d7tkt9");
        tokens.put("first_time_parked", "mwawwf");
        tokens.put("parking_started", "tvn8gr");
        tokens.put("parking_started_on_street", "dybnks");
        tokens.put("submit_user_details_completed", "phafvi");
        tokens.put("parking_extended", "gydjrv");
        tokens.put("add_connected_account", "qg5185");
        tokens.put("abort_adding_connected_account", "be57uc");
        tokens.put("open_connected_accounts_screen", "5ufvaa");
        tokens.put("view_connected_account", "kqkgqr");
        tokens.put("successfully_added_connected_account", "h1to7j");
        tokens.put("add_connected_account_webview_failed", "z48xod");
        tokens.put("add_connected_account_save_vehicles_failed", "tg1ftj");
        tokens.put("open_qr_code_scanner", "vy9x6h");
        tokens.put("connected_vehicle_using_qr_code", "tygbvh");
        tokens.put("delete_connected_account", "xi6vxi");
        tokens.put("prompt_to_review_details_accepted", "ti4pkk");
        tokens.put("prompt_to_review_details_declined", "7ehaxc");
        tokens.put("swap_vrm_successful", "qruiia");
        tokens.put("swap_vrm_failed", "d5ifku");
        tokens.put("unpaid_sessions_payment_success", "5ih16s");
        tokens.put("unpaid_sessions_payment_failed", "cu6si5");
        tokens.put("unpaid_sessions_raise_enquiry", "vlx0gx");
        tokens.put("unpaid_sessions_logout", "gn10z7");
        tokens.put("vat_receipt_success", "uks4az");
        tokens.put("vat_receipt_failed", "vew7ga");
        tokens.put("nearby_locations_see_on_map_clicked", "bo1a0s");
        tokens.put("nearby_locations_see_list_clicked", "s0cv9o");
        tokens.put("enjoying_the_app_dialog_shown", "1mfqbo");
        tokens.put("enjoying_the_app_dialog_dismissed", "ycd7sb");
        tokens.put("enjoying_the_app_dialog_yes", "xnz0dk");
        tokens.put("enjoying_the_app_dialog_no", "fwpilj");
        tokens.put("rate_the_app_accepted", "ksk9yl");
        tokens.put("rate_the_app_declined", "72d80r");
    }

    @Override
    public void track(String key, JSONObject object) {
        // The null check also covers a key mapped to null, which a HashMap allows. Every entry
        // added in the constructor has a non-null token.
        if (tokens.containsKey(key) && tokens.get(key) != null) {

            PrimarySingleton singleton = PrimarySingleton.getInstance();

            if (object != null) {
                AdjustEvent event = new AdjustEvent(tokens.get(key));
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();

                    // An exception reading one key is swallowed so that the remaining keys are
                    // still copied onto the event.
                    try {
                        Object value = object.get(k);
                        // Non-string values are skipped. For {"zone":"A1","minutes":30}, only zone
                        // becomes a partner parameter, because 30 is stored as a number, not a
                        // String.
                        if (value instanceof String) {
                            event.addPartnerParameter(k, (String) value);
                        }
                    } catch (Throwable t) {

                    }
                }
                // This throws NullPointerException when getInstance returned null, so no event is
                // sent in that case. The else branch repeats the same check.
                Objects.requireNonNull(singleton);
                Adjust.trackEvent(event);
            } else {
                // With no properties, the event carries the token alone.
                String token = tokens.get(key);
                Objects.requireNonNull(singleton);
                Adjust.trackEvent(new AdjustEvent(token));
            }
        }
    }
}
