/*
 * Forwards events to Firebase Analytics, but only those whose name is a key in eventNameMap, and
 * logs them under the mapped name. Each property key first passes through parameterNameMap. It is
 * then cleaned into a lowercase key, and its value is copied into a Bundle according to its type.
 * The FirebaseAnalytics instance is fetched lazily on the first mapped event, so the constructor
 * only fills the two lookup tables.
 */
package co.uk.zaltevel.android.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class FirebaseEventTracker implements EventTracker {


    /**
     * Null until track handles its first mapped event.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Maps incoming event names to the names Firebase receives, and track drops any event absent
     * from it. Several entries map a name to itself only so that the event passes the filter.
     */
    private HashMap<String, String> eventNameMap = new HashMap<>();
    /**
     * Renames specific property keys before the generic cleanup in track. Keys not listed here are
     * only cleaned, not renamed.
     */
    private HashMap<String, String> parameterNameMap = new HashMap<>();
    private Context context;

    public FirebaseEventTracker(Context context) {
        this.context = context;

        parameterNameMap.put("3DS enabled", "three_ds_enabled");
        parameterNameMap.put("Google Pay enabled", "is_google_pay_enabled");

        // registration events
        eventNameMap.put("registration_login_troubleLoggingIn_select", "rg_login_troubleLoggingIn_select");
        eventNameMap.put("clicked_help", "clicked_help");
        eventNameMap.put("clicked_log_in", "clicked_log_in");
        eventNameMap.put("registration_login_login_success", "rg_login_login_success");
        eventNameMap.put("registration_login_login_fail", "rg_login_login_fail");
        eventNameMap.put("registration_login_register_select", "rg_login_register_select");
        eventNameMap.put("finger_print_login_was_offered_at_reg", "fpl_was_offered_at_reg");
        eventNameMap.put("smart_lock_login_was_offered_at_reg", "sl_was_offered_at_reg");
        eventNameMap.put("registration_regSuccessful_bioLoginPref_select", "rg_regSuccessful_bioLoginPref_select");
        eventNameMap.put("registration_login_bioLogin_select", "rg_login_bioLogin_select");
        eventNameMap.put("registration_login_bioLogin_success", "rg_login_bioLogin_success");
        eventNameMap.put("registration_login_bioLogin_cancelled", "rg_login_bioLogin_cancelled");
        eventNameMap.put("registration_login_smartlockLogin_select", "rg_login_smartlockLogin_select");
        eventNameMap.put("registration_login_smartlockLogin_success", "rg_login_smartlockLogin_success");
        eventNameMap.put("registration_login_smartlockLogin_cancelled", "rg_login_smartlockLogin_cancelled");
        eventNameMap.put("park_again_started", "park_again_started");
        eventNameMap.put("park_again_complete", "park_again_complete");
        eventNameMap.put("registration_registerToS_parkingLocator_select", "rg_registerToS_parkingLocator_select");
        eventNameMap.put("registration_registerToS_termsOfService_select", "rg_registerToS_termsOfService_select");
        eventNameMap.put("registration_registerToS_privacyPolicy_select", "rg_registerToS_privacyPolicy_select");
        eventNameMap.put("registration_registerToS_agree_select", "rg_registerToS_agree_select");
        eventNameMap.put("registration_register_mobileNumberCheck_fail", "rg_register_mobileNumberCheck_fail");
        eventNameMap.put("registration_register_completeRegistration_fail", "rg_register_completeRegistration_fail");
        eventNameMap.put("registration_register_completeRegistration_success", "rg_register_completeRegistration_success");
        eventNameMap.put("registration_regSuccessful_locServicesPref_select", "rg_regSuccessful_locServicesPref_select");
        eventNameMap.put("unpaid_sessions_payment_success", "rg_unpaidSessions_payment_success");
        eventNameMap.put("unpaid_sessions_payment_failed", "rg_unpaidSessions_payment_fail");
        eventNameMap.put("unpaid_sessions_raise_enquiry", "rg_unpaidSessions_raiseEnquiry");
        eventNameMap.put("unpaid_sessions_logout", "rg_unpaidSessions_logOut");
        eventNameMap.put("vat_receipt_success", "rg_viewReceipt_success");
        eventNameMap.put("vat_receipt_failed", "rg_viewReceipt_fail");
        eventNameMap.put("server_error_service_down", "rg_serviceOutageAlert_alert_display");
        eventNameMap.put("server_error_apps_down", "rg_appOutageAlert_alert_display");
        eventNameMap.put("server_error_call_ivr_clicked", "rg_appOutageAlert_callIVR_select");
        eventNameMap.put("vehicle_added_with_nickname", "rg_myvehicles_nickname_success");

        // Locations near you
        eventNameMap.put("nearby_locations_see_on_map_clicked", "nearby_locations_see_on_map_clicked");
        eventNameMap.put("nearby_locations_see_list_clicked", "nearby_locations_see_list_clicked");

        eventNameMap.put("enjoying_the_app_dialog_shown", "enjoying_the_app_dialog_shown");
        eventNameMap.put("enjoying_the_app_dialog_dismissed", "enjoying_the_app_dialog_dismissed");
        eventNameMap.put("enjoying_the_app_dialog_yes", "enjoying_the_app_dialog_yes");
        eventNameMap.put("enjoying_the_app_dialog_no", "enjoying_the_app_dialog_no");

        eventNameMap.put("rate_the_app_accepted", "rate_the_app_accepted");
        eventNameMap.put("rate_the_app_declined", "rate_the_app_declined");

        eventNameMap.put("ev_charging_results_loaded", "ev_charging_results_loaded");
        eventNameMap.put("ev_charging_info_window_opened", "ev_charging_info_window_opened");

        eventNameMap.put("map_filter_connector_type", "ev_charging_filter");

        eventNameMap.put("session_complete", "session_booking_complete");
        eventNameMap.put("search_result_selected", "search_result_selected");
        eventNameMap.put("parking_started", "parking_started");
        // This mapped name keeps its colon and spaces, because track cleans parameter keys but
        // never event names.
        eventNameMap.put("location_search", "Choose location: Search");
        eventNameMap.put("account_incomplete_submit","IVR_User_Completed_Registration");
        eventNameMap.put("windsor_start_stop","WindsorStartStopUser");

        // Zone selection
        eventNameMap.put("zone_selected", "choose_location_select_zone");

        eventNameMap.put("booking_vehicle_changed", "book_parking_select_vehicle");

        eventNameMap.put("book_parking_add_vehicle", "book_parking_add_vehicle");

        // Payment card selection
        eventNameMap.put("book_parking_add_card", "book_parking_add_card");

        // Confirm payment
        eventNameMap.put("confirm_payment_selected", "book_parking_select_payment_method");

        eventNameMap.put("tariff_duration_selected", "book_parking_select_duration");

        eventNameMap.put("sms_notifications_set", "book_parking_sms_notifications_set");

        eventNameMap.put("parking_started_with_params", "book_parking_purchase_session");
    }

    @Override
    public void track(String event, JSONObject properties) {
        // An unmapped name, or a name mapped to null, logs nothing at all.
        if (eventNameMap.containsKey(event) && eventNameMap.get(event) != null) {
            if (firebaseAnalytics == null) {
                // Fetched with the context stored by the constructor and reused for every later
                // event.
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            }

            // Stays null when properties is null, so the event is logged with no parameters.
            Bundle params = null;

            if (properties != null) {
                params= new Bundle();
                // parameters
                for (Iterator<String> iter = properties.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    String newKey = key;

                    if (parameterNameMap != null && parameterNameMap.containsKey(key))
                        newKey = parameterNameMap.get(key);

                    // Replaces each character outside A-Z, a-z and 0-9 with an underscore, then
                    // lowercases the key. For example, "3DS enabled" is first renamed to
                    // "three_ds_enabled" and stays unchanged, while an unmapped "Zone ID" becomes
                    // "zone_id".
                    newKey = newKey.replaceAll("[^A-Za-z0-9]", "_");
                    newKey = newKey.toLowerCase();

                    try {
                        // A failure reading one key is swallowed by the empty catch, and the loop
                        // carries on with the next key.
                        Object value = properties.get(key);
                        // Integers and longs are stored as long, and floats and doubles as double.
                        // Any other value type, such as a nested object, array or JSON null,
                        // matches no branch, so that parameter is left out.
                        if (value instanceof Integer || value instanceof Long) {
                            Long l = ((Number) value).longValue();
                            params.putLong(newKey, l);
                        } else if (value instanceof Boolean) {
                            params.putBoolean(newKey, (Boolean) value);
                        } else if (value instanceof Float || value instanceof Double) {
                            Double d = ((Number) value).doubleValue();
                            params.putDouble(newKey, d);
                        } else if (value instanceof String) {
                            params.putString(newKey, (String) value);
                        }
                    } catch (Throwable e) {

                    }
                }
            }

            // Logs under the mapped Firebase name, not the name the caller passed.
            firebaseAnalytics.logEvent(eventNameMap.get(event), params);
        }
    }
}
