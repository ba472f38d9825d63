/*
 * Maps internal event keys to readable Amplitude event names and logs them through the shared
 * Amplitude client. The constructor loads the whole key-to-label table. track ignores any key
 * without a label and otherwise forwards the label, together with the caller's property object
 * unchanged. The client is fetched lazily on the first labelled event and then reused by the
 * instance. Labels in a group share a prefix before the colon, such as "Book parking:" or
 * "Password reset:", so events from one flow carry a common name prefix.
 */
package co.uk.zaltevel.android.utils.analytics;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;

import java.util.HashMap;

import org.json.JSONObject;

public class AmplitudeEventTracker implements EventTracker {

    /**
     * Keyed by the internal event name passed to track, with the Amplitude event name as the
     * value. Several keys map to the same label, which merges them into one Amplitude event name.
     */
    private HashMap<String, String> labels = new HashMap<>();

    /**
     * Stays null until the first track call with a known key, and is assigned nowhere else.
     */
    private AmplitudeClient amplitude;

    /**
     * A later put with a key that is already present overwrites the earlier label, so adding a
     * duplicate key silently changes that key's event name.
     */
    public AmplitudeEventTracker() {
        // This key and three others here also have Adjust tokens: submit_user_details_completed,
        // registration_login_login_fail and rate_the_app_accepted.
        labels.put("registration_login_register_select", "Registration: Begin registration");
        labels.put("registration_registerToS_agree_select", "Registration: Agree to ToS");
        labels.put("registration_mobile_number_verified", "Registration: Verify mobile number");
        labels.put("registration_mobile_number_verified_failed", "Registration: Verify mobile number failure");
        labels.put("registration_resend_verification_code", "Registration: Resend verification code");
        labels.put("registration_call_ivr", "Registration: Call IVR");
        labels.put("submit_user_details_completed", "Registration: Submit user details");
        labels.put("submit_user_details_failure", "Registration: Submit user details failure");

        // zone_selected here and map_select_zone below carry different labels, so the two keys
        // remain separate events.
        labels.put("location_search", "Choose location: Search");
        labels.put("zone_selected", "Choose location: Select zone");
        labels.put("choose_location_view_on_map", "Choose location: View on map");

        // parking_started_with_params is labelled as the purchase. stopstart_parking_started and
        // stopstart_parking_ended label the start and the stop of a session.
        labels.put("booking_vehicle_changed", "Book parking: Select vehicle");
        labels.put("tariff_duration_selected", "Book parking: Select duration");
        labels.put("confirm_payment_selected", "Book parking: Select payment method");
        labels.put("parking_started_with_params", "Book parking: Purchase session");
        labels.put("stopstart_parking_started", "Book parking: Start session");
        labels.put("stopstart_parking_ended", "Book parking: Stop session");

        labels.put("extend_parking_clicked", "Sessions: Extend parking");
        labels.put("sessions_open_tab", "Sessions: Open sessions tab");
        labels.put("sessions_select_session", "Sessions: Select session");
        labels.put("sessions_change_vrm", "Sessions: Change VRM");
        labels.put("sessions_view_receipt", "Sessions: View receipt");
        labels.put("sessions_repeat_session", "Sessions: Repeat session");

        // login_failure_response and registration_login_login_fail produce the different names
        // "Login failure" and "Login fail", so they are counted as two events.
        labels.put("login_success_and_type", "Login");
        labels.put("login_failure_response", "Login failure");
        labels.put("registration_login_login_fail", "Login fail");

        labels.put("rate_the_app_accepted", "App Store review");

        labels.put("sent_feedback", "Sent feedback");

        labels.put("account_tab_clicked", "Account: Open account tab");

        // The key names a help tab while the label says "more tab". Callers must pass
        // help_tab_clicked to get this name.
        labels.put("help_tab_clicked", "Help: Open more tab");

        labels.put("map_tab_clicked", "Map: Open map tab");
        labels.put("map_select_zone", "Map: Select zone");
        labels.put("map_navigate_to_zone", "Map: Navigate to zone");
        labels.put("map_select_charge_point", "Map: Select charge point");
        labels.put("map_navigate_to_charge_point", "Map: Navigate to charge point");
        labels.put("map_filter_connector_type", "Map: Filter connector type");
        labels.put("map_show_current_location", "Map: Show current location");

        // The two ULEZ labels have no group prefix, unlike most entries.
        labels.put("show_ulez_dialog", "Show ULEZ dialog");
        labels.put("select_ulez_polygon", "Select ULEZ polygon");

        // Sits apart from the other Book parking entries but shares their prefix.
        labels.put("view_price_breakdown", "Book parking: View price breakdown");

        // Password reset steps use the pwr_ key prefix and the "Password reset:" label prefix.
        labels.put("pwr_begin_reset", "Password reset: Begin reset");
        labels.put("pwr_lookup_account", "Password reset: Check mobile/email");
        labels.put("pwr_verify_account", "Password reset: Verify account");
        labels.put("pwr_set_new_password", "Password reset: Set new password");
        labels.put("pwr_cant_remember_vrm", "Password reset: Can't remember VRM");
        labels.put("pwr_resend_verification", "Password reset: Resend verification");
        labels.put("pwr_enter_vrm", "Password reset: Enter VRM");
        labels.put("pwr_delete_account", "Password reset: Delete account");
        labels.put("pwr_create_account", "Password reset: Create account");

        // Same label as book_parking_change_expiry_sms further down, so both keys log one event
        // name.
        labels.put("sms_upsell_toggled", "Book parking: Change SMS expiry value");

        labels.put("book_parking_save_favourite", "Book parking: Save favourite");
        labels.put("book_parking_update_favourite", "Book parking: Update favourite");
        labels.put("book_parking_confirm_save_favourite", "Book parking: Confirm save of favourite");
        labels.put("book_parking_confirm_update_favourite", "Book parking: Confirm update of favourite");

        labels.put("chat_opened", "Live chat: Opened");
        labels.put("chat_error", "Live chat: Error");
        labels.put("chat_link_selected", "Live chat: Link selected");
        labels.put("chat_requested", "Live chat: Chat requested");
        labels.put("chat_accepted", "Live chat: Chat accepted");
        labels.put("chat_unavailable", "Live chat: Chat unavailable");
        labels.put("chat_ended", "Live chat: Chat ended");

        // These keys start with account_, but their labels use the Login prefix.
        labels.put("account_incomplete_login", "Login: IVR registration SMS code");
        labels.put("account_incomplete_submit", "Login: Complete IVR registration");

        labels.put("search_autocomplete", "Search: Autocomplete");
        labels.put("map_view_as_list", "Map: View as list");

        // Key and label are the same text, so callers pass the display name itself as the key.
        labels.put("Book Parking: Late pay option", "Book Parking: Late pay option");

        labels.put("manual_logout", "Logged out");
        labels.put("three_ds_interaction", "3DS Interaction");

        labels.put("account_receipts", "Account: Receipts");
        labels.put("account_favourites", "Account: Favourites");
        labels.put("account_vehicles", "Account: Vehicles");
        labels.put("account_connected_vehicles", "Account: Connected vehicles");
        labels.put("account_payment_methods", "Account: Payment methods");
        labels.put("account_my_profile", "Account: My profile");
        labels.put("account_security_details", "Account: Security details");
        labels.put("account_notifications", "Account: Notifications");
        labels.put("account_marketing_preferences", "Account: Marketing preferences");
        labels.put("account_submit_feedback", "Account: Submit feedback");
        labels.put("account_terms", "Account: Terms");
        labels.put("help_live_chat", "Help: Live chat");
        labels.put("help_refunds", "Help: Refunds");
        labels.put("help_fines", "Help: Fines");
        labels.put("help_discovery", "Help: Discovery Centre");

        labels.put("discovery_article_selected", "Discovery Centre: Article selected");
        labels.put("parking_fine_generate_template", "Parking fine centre: Generate template");
        labels.put("refund_centre_reason_selected", "Refund centre: Reason Selected");
        labels.put("refund_centre_outcome", "Refund centre: Outcome");

        // AutoPay events run from the account entry through onboarding and activation to
        // deactivation.
        labels.put("account_autopay", "Account: AutoPay");
        labels.put("autopay_onboarding", "AutoPay: More info");
        labels.put("autopay_start_activation", "AutoPay: Start activation");
        labels.put("autopay_info_screen", "AutoPay: Operator info");
        labels.put("autopay_activation", "AutoPay: Activate");
        labels.put("autopay_deactivation", "AutoPay: Deactivate");

        labels.put("view_qr", "Sessions: View QR code");
        labels.put("view_barcode", "Sessions: View barcode");
        labels.put("view_pricing", "Book parking: View pricing");
        labels.put("pay_off_unpaid", "Unpaid session: Pay off session");
        labels.put("view_stop_reminder", "Book parking: View stop reminder");
        labels.put("accept_stop_reminder", "Book parking: Accept stop reminder");
        labels.put("app_open","App open");

        labels.put("choose_location_park_tab", "Choose location: Open Park tab");
        labels.put("book_parking_add_card", "Book parking: Add card");
        labels.put("book_parking_add_vehicle", "Book parking: Add vehicle");
        // Second key for the SMS expiry label above.
        labels.put("book_parking_change_expiry_sms", "Book parking: Change SMS expiry value");
        labels.put("account_notifications_sms", "Account: Change SMS value");

        labels.put("registration_complete", "Registration: Complete");
        labels.put("sms_notifications_set", "Book parking: SMS notifications set");

        // The Auto group covers tab taps, zone, search and session selection under one prefix.
        labels.put("auto_open_nearby", "Auto: Tap tab nearby");
        labels.put("auto_open_active", "Auto: Tap tab active");
        labels.put("auto_open_recent", "Auto: Tap tab recent");
        labels.put("auto_select_zone", "Auto: Select zone");
        labels.put("auto_navigate_zone", "Auto: Navigate to zone");
        labels.put("auto_search", "Auto: Search");
        labels.put("auto_select_search_result", "Auto: Select search result");
        labels.put("auto_select_search_icon", "Auto: Tap search icon");
        labels.put("auto_select_prices", "Auto: Tap prices link");
        labels.put("auto_select_active_session", "Auto: Select active session");

        // Keys with the dude_wheres_my_car_ prefix are logged under the shorter FMC label prefix.
        labels.put("dude_wheres_my_car_open", "FMC: Open");
        labels.put("dude_wheres_my_car_set", "FMC: Set location");
        labels.put("dude_wheres_my_car_edit", "FMC: Edit location");
        labels.put("dude_wheres_my_car_view", "FMC: View location");
        labels.put("dude_wheres_my_car_directions", "FMC: Directions");

        labels.put("deep_link_detected", "Deep Link: Received");

        labels.put("delete_account_start", "Delete account: Start account delete");
        labels.put("delete_account_reason", "Delete account: Reason");
        labels.put("delete_account_confirm", "Delete account: Confirm account delete");
        labels.put("delete_account_finish", "Delete account: Finish account delete");

        labels.put("nearby_tab_fetch_zero_results", "Nearby tab: Fetched zero results");

        // The Dismissed key is capitalised and has no prefix, but its label belongs to the Corp
        // group.
        labels.put("corp_eligibility_shown", "Corp: New Eligibility message shown");
        labels.put("corp_eligibility_reminder_shown", "Corp: Reminder Eligibility message shown");
        labels.put("corp_eligibility_closed_close", "Corp: Tap close");
        labels.put("corp_eligibility_closed_got_it", "Corp: Tap got it");
        labels.put("Dismissed", "Corp: Dialog dismissed");

        // Corp upsell banner, option and call-back form events.
        labels.put("corp_upsell_nearby_show", "Corp: Nearby Upsell banner shown");
        labels.put("corp_upsell_receipt_shown", "Corp: Receipt Upsell banner shown");
        labels.put("corp_upsell_banner_tapped", "Corp: Tap banner");
        labels.put("corp_upsell_banner_dismissed", "Corp: Banner dismissed");
        labels.put("corp_upsell_how", "Corp: Select how it works option");
        labels.put("corp_upsell_call", "Corp: Select call me back option");
        labels.put("corp_upsell_share", "Corp: Select share option");

        labels.put("corp_upsell_call_complete", "Corp: Call back form completed");
        labels.put("corp_upsell_call_error", "Corp: Call back form error");

        // Event names are plain strings, so case matters: "Book parking: confirm page" and "Book
        // Parking: Late pay option" use different capitalisation of the prefix.
        labels.put("booking_confirm_shown", "Book parking: confirm page");
    }

    @Override
    public void track(String key, JSONObject object) {
        // Unknown keys return before the client is fetched, so tracking them never calls the
        // Amplitude SDK.
        if (labels.containsKey(key) && labels.get(key) != null) {
            // The lazy fetch keeps the constructor free of Amplitude calls, and the first logged
            // event triggers it.
            if (amplitude == null) {
                amplitude = Amplitude.getInstance();
            }
            // The property object goes through as given, including null and non-string values,
            // unlike the Adjust tracker, which keeps only strings.
            amplitude.logEvent(labels.get(key), object);
        }
    }
}
