/*
 * Sends analytics events to Mixpanel under readable names. The constructor fills a fixed map from
 * internal event keys to display labels; track looks the key up and, when it is present and the
 * token is set, sends the label with the caller's properties. Keys missing from the map are
 * dropped silently, so an event reaches Mixpanel only after its key is added here. The MixpanelAPI
 * instance is created on the first sent event and reused after that.
 */
package co.uk.zaltevel.android.utils.analytics

import android.content.Context

import com.mixpanel.android.mpmetrics.MixpanelAPI

import java.util.HashMap

import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.json.JSONObject

/**
 * appContext is fixed at construction; if it is null, every call to track logs to Crashlytics and
 * returns, so such a tracker never sends anything.
 */
class MixpanelTracker(private val appContext: Context?) : EventTracker {

    /**
     * Keys are the names callers pass to track, values the names Mixpanel receives; the map is
     * only filled in init and only read in track.
     */
    private val eventLabels = HashMap<String?, String?>()
    /**
     * Stays null until the first event passes every check in track, so building a tracker does not
     * touch Mixpanel.
     */
    private var mixpanel: MixpanelAPI? = null

    /**
     * A later put with an existing key would replace the earlier label, so each key should appear
     * once; different keys may share a label.
     */
    init {
        // Registration flow
        eventLabels["registration_login_register_select"] = "Registration: Begin registration"
        eventLabels["registration_registerToS_agree_select"] = "Registration: Agree to ToS"
        eventLabels["registration_mobile_number_verified"] = "Registration: Verify mobile number"
        eventLabels["registration_mobile_number_verified_failed"] = "Registration: Verify mobile number failure"
        eventLabels["registration_resend_verification_code"] = "Registration: Resend verification code"
        eventLabels["registration_call_ivr"] = "Registration: Call IVR"
        eventLabels["submit_user_details_completed"] = "Registration: Submit user details"
        eventLabels["submit_user_details_failure"] = "Registration: Submit user details failure"

        // Zone choice flow
        eventLabels["location_search"] = "Choose location: Search"
        eventLabels["zone_selected"] = "Choose location: Select zone"
        eventLabels["choose_location_view_on_map"] = "Choose location: View on map"

        // Booking flow
        eventLabels["booking_vehicle_changed"] = "Book parking: Select vehicle"
        eventLabels["tariff_duration_selected"] = "Book parking: Select duration"
        eventLabels["confirm_payment_selected"] = "Book parking: Select payment method"
        eventLabels["parking_started_with_params"] = "Book parking: Purchase session"

        // The stopstart keys are filed under the same Book parking label prefix as the purchase
        // key above.
        eventLabels["stopstart_parking_started"] = "Book parking: Start session"
        eventLabels["stopstart_parking_ended"] = "Book parking: Stop session"

        // The label prefix does not follow the key: extend_parking_clicked is filed under
        // Sessions.
        eventLabels["extend_parking_clicked"] = "Sessions: Extend parking"
        eventLabels["sessions_open_tab"] = "Sessions: Open sessions tab"
        eventLabels["sessions_select_session"] = "Sessions: Select session"
        eventLabels["sessions_change_vrm"] = "Sessions: Change VRM"
        eventLabels["sessions_view_receipt"] = "Sessions: View receipt"
        eventLabels["sessions_repeat_session"] = "Sessions: Repeat session"
        // The login labels differ only slightly, Login failure against Login fail, so each key
        // keeps its own label and they are not merged.
        eventLabels["login_success_and_type"] = "Login"
        eventLabels["login_failure_response"] = "Login failure"
        eventLabels["registration_login_login_fail"] = "Login fail"
        eventLabels["rate_the_app_accepted"] = "App Store review"
        eventLabels["sent_feedback"] = "Sent feedback"
        eventLabels["account_tab_clicked"] = "Account: Open account tab"
        // help_tab_clicked is sent as Help: Open more tab; the label, not the key, is what
        // Mixpanel shows.
        eventLabels["help_tab_clicked"] = "Help: Open more tab"
        eventLabels["map_tab_clicked"] = "Map: Open map tab"
        eventLabels["map_select_zone"] = "Map: Select zone"
        eventLabels["map_navigate_to_zone"] = "Map: Navigate to zone"
        eventLabels["map_select_charge_point"] = "Map: Select charge point"
        eventLabels["map_navigate_to_charge_point"] = "Map: Navigate to charge point"
        eventLabels["map_filter_connector_type"] = "Map: Filter connector type"
        eventLabels["map_show_current_location"] = "Map: Show current location"
        // The two ULEZ labels have no prefix, unlike most entries around them.
        eventLabels["show_ulez_dialog"] = "Show ULEZ dialog"
        eventLabels["select_ulez_polygon"] = "Select ULEZ polygon"
        eventLabels["view_price_breakdown"] = "Book parking: View price breakdown"

        // Keys starting pwr_ are all sent under the Password reset prefix.
        eventLabels["pwr_begin_reset"] = "Password reset: Begin reset"
        eventLabels["pwr_lookup_account"] = "Password reset: Check mobile/email"
        eventLabels["pwr_verify_account"] = "Password reset: Verify account"
        eventLabels["pwr_set_new_password"] = "Password reset: Set new password"
        eventLabels["pwr_cant_remember_vrm"] = "Password reset: Can't remember VRM"
        eventLabels["pwr_resend_verification"] = "Password reset: Resend verification"
        eventLabels["pwr_enter_vrm"] = "Password reset: Enter VRM"
        eventLabels["pwr_delete_account"] = "Password reset: Delete account"
        eventLabels["pwr_create_account"] = "Password reset: Create account"

        // This label is also set for book_parking_change_expiry_sms further down, so Mixpanel
        // receives both keys as one event name.
        eventLabels["sms_upsell_toggled"] = "Book parking: Change SMS expiry value"
        eventLabels["book_parking_save_favourite"] = "Book parking: Save favourite"
        eventLabels["book_parking_update_favourite"] = "Book parking: Update favourite"
        eventLabels["book_parking_confirm_save_favourite"] = "Book parking: Confirm save of favourite"
        eventLabels["book_parking_confirm_update_favourite"] = "Book parking: Confirm update of favourite"

        eventLabels["chat_opened"] = "Live chat: Opened"
        eventLabels["chat_error"] = "Live chat: Error"
        eventLabels["chat_link_selected"] = "Live chat: Link selected"
        eventLabels["chat_requested"] = "Live chat: Chat requested"
        eventLabels["chat_accepted"] = "Live chat: Chat accepted"
        eventLabels["chat_unavailable"] = "Live chat: Chat unavailable"
        eventLabels["chat_ended"] = "Live chat: Chat ended"

        // The account_incomplete keys are filed under Login, not Account, despite their key
        // prefix.
        eventLabels["account_incomplete_login"] = "Login: IVR registration SMS code"
        eventLabels["account_incomplete_submit"] = "Login: Complete IVR registration"

        eventLabels["search_autocomplete"] = "Search: Autocomplete"
        eventLabels["map_view_as_list"] = "Map: View as list"

        // This key is identical to its label, spaces and capitals included, so callers must pass
        // that exact text.
        eventLabels["Book Parking: Late pay option"] = "Book Parking: Late pay option"
        eventLabels["manual_logout"] = "Logged out"
        // Labels need not carry a prefix; this one and App open further down are sent as bare
        // names.
        eventLabels["three_ds_interaction"] = "3DS Interaction"
        eventLabels["account_receipts"] = "Account: Receipts"
        eventLabels["account_favourites"] = "Account: Favourites"
        eventLabels["account_vehicles"] = "Account: Vehicles"
        eventLabels["account_connected_vehicles"] = "Account: Connected vehicles"
        eventLabels["account_payment_methods"] = "Account: Payment methods"
        eventLabels["account_my_profile"] = "Account: My profile"
        eventLabels["account_security_details"] = "Account: Security details"
        eventLabels["account_notifications"] = "Account: Notifications"
        eventLabels["account_marketing_preferences"] = "Account: Marketing preferences"
        eventLabels["account_submit_feedback"] = "Account: Submit feedback"
        eventLabels["account_terms"] = "Account: Terms"
        eventLabels["help_live_chat"] = "Help: Live chat"
        eventLabels["help_refunds"] = "Help: Refunds"
        eventLabels["help_fines"] = "Help: Fines"
        eventLabels["help_discovery"] = "Help: Discovery Centre"
        eventLabels["discovery_article_selected"] = "Discovery Centre: Article selected"
        // Keys and labels may use different wording; parking_fine_ maps to Parking fine centre.
        eventLabels["parking_fine_generate_template"] = "Parking fine centre: Generate template"
        eventLabels["refund_centre_reason_selected"] = "Refund centre: Reason Selected"
        eventLabels["refund_centre_outcome"] = "Refund centre: Outcome"
        // account_autopay sits under Account, while the following autopay_ keys use the AutoPay
        // prefix.
        eventLabels["account_autopay"] = "Account: AutoPay"
        eventLabels["autopay_onboarding"] = "AutoPay: More info"
        eventLabels["autopay_start_activation"] = "AutoPay: Start activation"
        eventLabels["autopay_info_screen"] = "AutoPay: Operator info"
        eventLabels["autopay_activation"] = "AutoPay: Activate"
        eventLabels["autopay_deactivation"] = "AutoPay: Deactivate"

        eventLabels["view_qr"] = "Sessions: View QR code"
        eventLabels["view_barcode"] = "Sessions: View barcode"
        eventLabels["view_pricing"] = "Book parking: View pricing"
        eventLabels["pay_off_unpaid"] = "Unpaid session: Pay off session"
        eventLabels["view_stop_reminder"] = "Book parking: View stop reminder"
        eventLabels["accept_stop_reminder"] = "Book parking: Accept stop reminder"
        eventLabels["app_open"] = "App open"
        eventLabels["choose_location_park_tab"] = "Choose location: Open Park tab"

        eventLabels["book_parking_add_card"] = "Book parking: Add card"
        eventLabels["book_parking_add_vehicle"] = "Book parking: Add vehicle"
        eventLabels["book_parking_change_expiry_sms"] = "Book parking: Change SMS expiry value"
        // Unlike the booking SMS label above, this one is filed under Account.
        eventLabels["account_notifications_sms"] = "Account: Change SMS value"
        eventLabels["registration_complete"] = "Registration: Complete"
        eventLabels["sms_notifications_set"] = "Book parking: SMS notifications set"
        // Keys starting auto_ are sent under the Auto prefix; the label names the tab or action
        // tapped.
        eventLabels["auto_open_nearby"] = "Auto: Tap tab nearby"
        eventLabels["auto_open_active"] = "Auto: Tap tab active"
        eventLabels["auto_open_recent"] = "Auto: Tap tab recent"
        eventLabels["auto_select_zone"] = "Auto: Select zone"
        eventLabels["auto_navigate_zone"] = "Auto: Navigate to zone"
        eventLabels["auto_search"] = "Auto: Search"
        eventLabels["auto_select_search_result"] = "Auto: Select search result"
        eventLabels["auto_select_search_icon"] = "Auto: Tap search icon"
        eventLabels["auto_select_prices"] = "Auto: Tap prices link"
        eventLabels["auto_select_active_session"] = "Auto: Select active session"
        // The dude_wheres_my_car_ keys are sent under the shorter FMC prefix.
        eventLabels["dude_wheres_my_car_open"] = "FMC: Open"
        eventLabels["dude_wheres_my_car_set"] = "FMC: Set location"
        eventLabels["dude_wheres_my_car_edit"] = "FMC: Edit location"
        eventLabels["dude_wheres_my_car_view"] = "FMC: View location"
        eventLabels["dude_wheres_my_car_directions"] = "FMC: Directions"
        // deep_link_detected is sent as Deep Link: Received, with a capital L unlike most labels.
        eventLabels["deep_link_detected"] = "Deep Link: Received"

        // delete account
        eventLabels["delete_account_start"] = "Delete account: Start account delete"
        eventLabels["delete_account_reason"] = "Delete account: Reason"
        eventLabels["delete_account_confirm"] = "Delete account: Confirm account delete"
        eventLabels["delete_account_finish"] = "Delete account: Finish account delete"

        // nearby tab
        eventLabels["nearby_tab_fetch_zero_results"] = "Nearby tab: Fetched zero results"

        // corporate
        //   > eligibility
        eventLabels["corp_eligibility_shown"] = "Corp: New Eligibility message shown"
        eventLabels["corp_eligibility_reminder_shown"] = "Corp: Reminder Eligibility message shown"
        eventLabels["corp_eligibility_closed_close"] = "Corp: Tap close"
        eventLabels["corp_eligibility_closed_got_it"] = "Corp: Tap got it"
        // The key is the bare word Dismissed while the label carries the Corp prefix, so a caller
        // passing Dismissed is counted as a Corp dialog event.
        eventLabels["Dismissed"] = "Corp: Dialog dismissed"

        //   > upsell
        eventLabels["corp_upsell_nearby_show"] = "Corp: Nearby Upsell banner shown"
        // The nearby key ends in show while the receipt key ends in shown; callers must match each
        // spelling exactly.
        eventLabels["corp_upsell_receipt_shown"] = "Corp: Receipt Upsell banner shown"
        eventLabels["corp_upsell_banner_tapped"] = "Corp: Tap banner"
        eventLabels["corp_upsell_banner_dismissed"] = "Corp: Banner dismissed"
        eventLabels["corp_upsell_how"] = "Corp: Select how it works option"
        eventLabels["corp_upsell_call"] = "Corp: Select call me back option"
        eventLabels["corp_upsell_share"] = "Corp: Select share option"
        eventLabels["corp_upsell_call_complete"] = "Corp: Call back form completed"
        eventLabels["corp_upsell_call_error"] = "Corp: Call back form error"

        //booking flow
        eventLabels["booking_confirm_shown"] = "Book parking: confirm page"

    }

    /**
     * Drops events whose key is missing or has a null label, sending and logging nothing for them;
     * the properties object is passed to Mixpanel as given.
     */
    override fun track(event: String, `object`: JSONObject?) {
        // Checked before anything else, so with a null context even mapped events only produce the
        // Crashlytics log line.
        if (appContext == null) {
            FirebaseCrashlytics.getInstance().log("MixPanelAdapter context was null! Event $event, was not recorded.")
            return
        }
        if (eventLabels.containsKey(event) && eventLabels[event] != null) {
            // An empty token stops the call before any instance is created.
            if (MIXPANEL_TOKEN.isEmpty()) return
            // Created lazily with the context given to the constructor; later calls reuse the same
            // instance.
            if (mixpanel == null) mixpanel = MixpanelAPI.getInstance(appContext, MIXPANEL_TOKEN)
            // The label, not the internal key, is what Mixpanel records.
            mixpanel!!.track(eventLabels[event], `object`)
        }
    }

    companion object {
        /**
         * Used both to decide whether to send and to obtain the MixpanelAPI instance.
         */
        private const val MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN"
    }

}
