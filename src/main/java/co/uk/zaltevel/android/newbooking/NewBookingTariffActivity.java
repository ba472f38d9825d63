/*
 * Runs the parking tariff page: it reads the launch intent into a shared ParkViewModel, registers
 * observers on that model's LiveData, then calls startPurchase. When the zone arrives,
 * setupFragments fills the layout containers with either an autopay view or the full tariff page.
 * Changes to vehicle, start time or duration go through logBookingDetails to requestPrice, and the
 * park result reveals optional sections through updateFooterVisibility. The footer's trigger calls
 * validateBooking, which marks the payment as tagged. The payment result goes to
 * handleBookingResponse, which calls submitBooking only while tagged; that opens
 * BookingConfirmActivity, and a confirmed result finishes this screen.
 */
package co.uk.zaltevel.android.newbooking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.account.model.Duration;
import app.account.model.ParkingSession2;
import app.account.model.ParkingSessionDetails;
import app.account.model.ParkingZone;
import app.account.model.SessionTime;
import app.account.model.SmsPreferences;
import app.account.model.Transaction;
import app.account.model.Vehicle;

import api.model.response.AdditionalRcResponse;
import api.model.response.BookingOptionsResponse;
import api.model.response.GetThreeDsResponse;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.booking.BookingConfirmActivity;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.performance.PageLoadTrace;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.CrashLogger;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.viewModels.ParkViewModel;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.FavouriteState;

import helpers.network.Connectivity;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class NewBookingTariffActivity extends BaseActivity {
    /**
     * Logged in place of a missing integer value in logBookingDetails.
     */
    public static final int NO_VALUE_CODE = 0;

    private ParkViewModel viewModel;

    private View progressStatusView;
    private View tariffPageView;
    private View loadingContentsView;
    private View parkingContentView;
    private TextView progressMessageView;
    private View smsSettingsView;
    private View footerView;
    private View bayNumberView;
    private View startDateSelectorView;
    private View startEndDateInfoView;
    private LinearLayout smsUpsellView;

    private PageLoadTrace loadTrace;

    private CrashLogger analyticsTracker;

    private SimpleDateFormat isoDateFormat;

    private RemoteConfig remoteConfig;

    private AppPreferences firstTimeParkingChecker;

    /**
     * Stays null until setupFragments builds the full page; logBookingDetails requests a price
     * only once this fragment is added.
     */
    private TariffDetailsFragment tariffFragment;

    /**
     * Only the autopay dialog's OK button sets this, and each vehicle change clears it, so until
     * then every new park result shows the dialog again.
     */
    private boolean autopayDialogAcknowledged = false;
    /**
     * onCreate clears this and submitBooking sets it; onResume hides the loading overlay only
     * while it is true, so the first resume keeps the progress shown by onCreate.
     */
    private boolean resumeRefreshNeeded = true;

    /**
     * Builds the launch intent carrying the zone ID under "zoneId" and the favourite duration
     * under "KEY_FAVOURITE_DURATION".
     */
    public static Intent newIntent(Context ctx, Integer zoneId, Duration favouriteDuration) {
        Intent intent = new Intent(ctx, NewBookingTariffActivity.class);

        intent.putExtra("zoneId", zoneId);
        intent.putExtra("KEY_FAVOURITE_DURATION", favouriteDuration);

        return intent;
    }

    /**
     * Runs each time the zone LiveData emits and after an OK result for request code 5; each call
     * replaces the container fragments rather than adding new ones.
     */
    private void setupFragments(ParkingZone chosenParkingZone) {
        // If the zone has autopay enabled, setup and return early.
        if (this.remoteConfig.getBoolean("show_autopay")) {
            // The autopay path needs the remote flag, a stop/start zone and an explicit true;
            // getAutoPayEnabled is null-checked before unboxing to avoid a NullPointerException.
            if (chosenParkingZone.getChargeMethod() == ActionType.STOPSTART.getValue() && chosenParkingZone.getAutoPayEnabled() != null && chosenParkingZone.getAutoPayEnabled()) {
                setTitle(R.string.autopay_tariff_page_title);

                Fragment zoneDetails = new ZoneDetailsFragment();
                Bundle zoneDetailsOptions = new Bundle();
                zoneDetailsOptions.putBoolean("tag_hide_location_prompt", true);
                zoneDetails.setArguments(zoneDetailsOptions);

                Fragment autopayInfo = new FragmentAutopay();
                Bundle autopayOptions = new Bundle();
                autopayOptions.putString("tag_param_operator_id", chosenParkingZone.getOperatorId());
                autopayInfo.setArguments(autopayOptions);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.autopay_zone_info, zoneDetails, ZoneDetailsFragment.class.getSimpleName());
                transaction.replace(R.id.autopay_content, autopayInfo, FragmentAutopay.class.getSimpleName());
                // commitAllowingStateLoss lets the transaction run even when this is reached after
                // the activity state is saved, where commit would throw.
                transaction.commitAllowingStateLoss();

                // Shows the autopay content in place of the loading overlay; returning here skips
                // building the tariff fragments.
                setContentVisible(false);
                return;
            }
        }

        // Stop/start zones get their own title
        if (chosenParkingZone.getChargeMethod() == ActionType.STOPSTART.getValue()) {
            setTitle(getString(R.string.button_confirm_booking_park_startstop));
        }

        // Time/cost select
        this.tariffFragment = new TariffDetailsFragment();

        Fragment smsUpsellFragment = null;
        // The upsell is offered only when the view model reports no active session and the remote
        // flag is on.
        if (!viewModel.isSessionActive() && this.remoteConfig.getBoolean("show_sms_upsell")) {
            smsUpsellFragment = new SmsUpsellFragment();
        }

        // Book button
        TariffFooterFragment tariffFooterFragment = new TariffFooterFragment();
        // The footer's book button feeds validateBooking, which ignores its argument.
        tariffFooterFragment.getUpdateTrigger().subscribe(aVoid -> validateBooking(null));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each fragment is tagged with its simple class name, so a later call replaces it rather
        // than stacking a duplicate.
        transaction.replace(R.id.tariff_page_footer, tariffFooterFragment, TariffFooterFragment.class.getSimpleName());
        transaction.replace(R.id.tariff_page_start_end_date_info, new StartEndDatesFragment(), StartEndDatesFragment.class.getSimpleName());
        transaction.replace(R.id.tariff_page_sms_settings, new SmsSettingsFragment(), SmsSettingsFragment.class.getSimpleName());
        transaction.replace(R.id.tariff_page_tariffs, this.tariffFragment, this.tariffFragment.getClass().getSimpleName());
        transaction.replace(R.id.tariff_page_baynumber, new BayNumberFragment(), BayNumberFragment.class.getSimpleName());
        transaction.replace(R.id.tariff_page_start_date_selector, new StartDateFragment(), StartDateFragment.class.getSimpleName());
        transaction.replace(R.id.tariff_page_vehicles, new FragmentVehicleDetails(), FragmentVehicleDetails.class.getSimpleName());
        transaction.replace(R.id.tariff_page_zones, new ZoneDetailsFragment(), ZoneDetailsFragment.class.getSimpleName());

        if (smsUpsellFragment != null) {
            transaction.replace(R.id.tariff_page_sms_upsell, smsUpsellFragment, SmsUpsellFragment.class.getSimpleName());
        }

        transaction.commitAllowingStateLoss();

        // Hide them initially
        smsSettingsView.setVisibility(View.GONE);
        bayNumberView.setVisibility(View.GONE);
        startDateSelectorView.setVisibility(View.GONE);

        // The load trace stops only on the full tariff path.
        this.loadTrace.stop();
    }

    /**
     * Swaps the progress view with tariffPageView, which onCreate binds to the tariffs container
     * alone, not the whole page.
     */
    private void setProgressVisible(boolean show) {
        this.progressStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.tariffPageView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the progress text and then shows the loading overlay; it does nothing once the activity
     * is finishing or before the views are bound.
     */
    private void showProgress(String message) {
        if (!isFinishing() && this.loadingContentsView != null && this.parkingContentView != null) {
            progressMessageView.setText(message);
            setContentVisible(true);
        }
    }

    /**
     * Passing true shows the loading overlay and hides the parking content and footer; false
     * reverses all three.
     */
    private void setContentVisible(boolean show) {
        if (!isFinishing() && this.loadingContentsView != null && this.parkingContentView != null) {
            loadingContentsView.setVisibility(show ? View.VISIBLE : View.GONE);
            parkingContentView.setVisibility(show ? View.GONE : View.VISIBLE);
            footerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called on vehicle, start time and duration changes and when secondRun turns true; it shows
     * progress straight away, but it logs and requests a price only after the tariff fragment is
     * added and a vehicle and zone ID exist.
     */
    private void logBookingDetails() {
        setProgressVisible(true);
        setContentVisible(false);

        if (this.tariffFragment != null && this.tariffFragment.isAdded()) {
            // Log analytics info, but only if we have a valid zone
            if (viewModel.getSelectedLocation().getValue() != null && viewModel.getZoneId() != null) {
                analyticsTracker.logIntegerValue("Zone ID", viewModel.getZoneId());
                analyticsTracker.logStringValue("Vehicle ID", viewModel.getSelectedLocation().getValue() != null ? viewModel.getSelectedLocation().getValue().getVehicleId() : "");
                analyticsTracker.logStringValue("Start Date", viewModel.getStartTime().getValue() != null ? viewModel.getStartTime().getValue().toString() : "");
                // The view model's getDuration value is logged under "Bay Num", or 0 when it is
                // null.
                analyticsTracker.logIntegerValue("Bay Num", viewModel.getDuration().getValue() != null ? viewModel.getDuration().getValue() : NO_VALUE_CODE);
                analyticsTracker.logIntegerValue("Permit ID", viewModel.getPermitId() != null ? viewModel.getPermitId() : NO_VALUE_CODE);
                analyticsTracker.logIntegerValue("Permit Type", viewModel.getPermitTypeId() != null ? viewModel.getPermitTypeId() : NO_VALUE_CODE);

                viewModel.requestPrice();
            }
        }
    }

    /**
     * Runs whenever the extend audit link changes. A null link sends nothing; otherwise it sends
     * an event with the zone number, an MD5 hex digest of the link and the time since the previous
     * start.
     */
    public void trackExtendParking(String auditLink) {
        if (auditLink != null) {
            CompositeEventTracker tracker = CompositeEventTracker.getInstance(this);
            EventPropertiesBuilder properties = new EventPropertiesBuilder();
            properties.putInt("Zone number", viewModel.getZoneId());

            // Stays empty if MD5 is unavailable, so the event is still sent with an empty Parking
            // ID.
            String md5 = "";
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(auditLink.getBytes());
                byte[] byteArray = md.digest();
                StringBuilder hexString = new StringBuilder();
                for (byte b : byteArray) {
                    // Bytes are zero-padded, so 0x0A becomes "0a" and the hex string is 32 characters.
                    hexString.append(String.format("%02x", 0xFF & b));
                }
                md5 = hexString.toString();
            } catch (NoSuchAlgorithmException e) {
            }

            properties.putString("Parking ID", md5);

            Intent intent = getIntent();
            String previousStartDateString = null;

            // newIntent does not add this extra, so the elapsed time is computed only when the
            // launcher supplied it.
            if (viewModel.getExtendAuditLink().getValue() != null && intent != null && intent.hasExtra("KEY_EXTEND_START_DATE_UTC")) {
                try {
                    // Parsed as UTC with no milliseconds or zone suffix; a string that fails to
                    // parse leaves the elapsed time null.
                    Date previousStartDate = this.isoDateFormat.parse(intent.getStringExtra("KEY_EXTEND_START_DATE_UTC"));
                    long timeElapsed = (new Date()).getTime() - previousStartDate.getTime();
                    // A start time in the future gives a negative difference, and the property is
                    // then sent as null.
                    if (timeElapsed >= 0) {
                        DecimalFormat decimalFormat = new DecimalFormat("00");

                        // Example: 3,725,000 ms gives 1 hour, (3,725,000 − 3,600,000) / 60,000 = 2
                        // minutes and 5,000 / 1,000 = 5 seconds, so "01:02:05"; hours are not
                        // wrapped, so 100 hours prints as "100".
                        long hours = timeElapsed / 3600000L;
                        long minutes = (int) ((timeElapsed - 3600000L * hours) / 60000L);
                        long seconds = (int) ((timeElapsed - 3600000L * hours - 60000L * minutes) / 1000L);

                        previousStartDateString = (decimalFormat.format(hours) + ':' + decimalFormat.format(minutes) + ':' + decimalFormat.format(seconds));
                    }
                } catch (ParseException e) {
                }
            }
            properties.putString("Time elapsed", previousStartDateString);
            tracker.track("extend_parking_clicked", properties.getParams());
        }
    }

    /**
     * Observes the payment result. A success carrying an additional code ends the submission, and
     * only 481 shows a dialog. A plain success submits the booking if tagged. Failures show the
     * first error, with code 46 under its own title.
     */
    public void handleBookingResponse(AdditionalRcResponse response) {
        setProgressVisible(false);

        if (response.isSuccess()) {
            if (response.getAdditionalRc() != null) {
                // Tagged is cleared before the switch, so a response with an additional code never
                // goes on to submitBooking.
                viewModel.setTagged(Boolean.FALSE);

                switch (response.getAdditionalRc()) {
                    case "481":

                        PopupDialog.PopupDialogBuilder alertDialogBuilder = new PopupDialog.PopupDialogBuilder(this);
                        alertDialogBuilder.cancelable = false;
                        alertDialogBuilder.message = getString(R.string.active_start_stop_warning);
                        alertDialogBuilder.setNegativeButton(R.string.no, (dialogInterface, i) -> {
                            // Choosing No hides the loading overlay, and the booking does not
                            // continue.
                            NewBookingTariffActivity.this.setContentVisible(false);
                            dialogInterface.dismiss();
                        });
                        alertDialogBuilder.title = getString(R.string.active_start_stop_warning_title);
                        alertDialogBuilder.setPositiveButton(R.string.yes, new DismissClickListener(this));
                        alertDialogBuilder.show();

                        break;
                }
            } else if (viewModel.getTagged().getValue() != null && viewModel.getTagged().getValue()) {
                viewModel.setTagged(Boolean.FALSE);
                submitBooking();
            }
        } else if (response.getErrors() != null && response.getErrors().size() > 0) {
            setContentVisible(false);
            viewModel.setTagged(Boolean.FALSE);

            // Only the first error is shown; the rest of the list is ignored.
            if (response.getErrors().get(0).getErrorCode() == 46) {
                PopupDialog.PopupDialogBuilder dialog = new PopupDialog.PopupDialogBuilder(this);
                dialog.title = getString(R.string.no_return_rule_applies);
                dialog.message = response.getErrors().get(0).getErrorMessage();
                dialog.setPositiveButton(R.string.ok, DismissClickListener2.INSTANCE);
                dialog.show();
            } else {
                showInfoDialog(response.getErrors().get(0).getErrorMessage(), false);
            }
        } else {
            setContentVisible(false);
            viewModel.setTagged(Boolean.FALSE);
            UiUtils.showThrowableMessage(this, null, false);
        }
    }

    /**
     * Observes the park result: it hides progress, may show the autopay notice, reveals the bay
     * number, start date and SMS sections from view model flags, and always shows the footer.
     */
    public void updateFooterVisibility(BookingOptionsResponse options) {
        setProgressVisible(false);

        if (options.getAutoPayRegistered() && !autopayDialogAcknowledged) {
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
            builder.setTitle(R.string.autopay_title);
            builder.setMessage(R.string.autopay_dialog_message);
            builder.setPositiveButton(R.string.dialog_okay_thanks, (dialog, which) -> {
                autopayDialogAcknowledged = true;
            });
            builder.show();
        }

        if (viewModel.getCanPark().getValue() != null && viewModel.getCanPark().getValue()) {
            bayNumberView.setVisibility(View.VISIBLE);
        }

        if (viewModel.getNeedsTime().getValue() != null && viewModel.getNeedsTime().getValue()) {
            startDateSelectorView.setVisibility(View.VISIBLE);
        }

        if (viewModel.isSessionActive()) {
            smsSettingsView.setVisibility(View.VISIBLE);
        }

        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the vehicle first and then, for buy-time, the duration; after that it checks the bay
     * number, connectivity and SMS choices. It collects all errors and scrolls to the earliest
     * failing section. The unused Void parameter matches the footer trigger's subscribe callback.
     */
    public void validateBooking(Void v) {
        final Transaction bookingInfo = viewModel.getBookingInfo().getValue();

        boolean inError = false;
        View focus = null;
        int offset = 0;

        if (viewModel.getSelectedLocation().getValue() == null) {
            // Assumes the locations list has been loaded; only its size picks between the
            // add-vehicle and choose-vehicle messages.
            if (viewModel.getLocations().getValue().size() == 0) {
                viewModel.setVrnMessage(getString(R.string.booking_vehicle_required_add));
            } else {
                viewModel.setVrnMessage(getString(R.string.booking_vehicle_required));
            }

            inError = true;
            focus = findViewById(R.id.tariff_page_vehicles);
        } else if (viewModel.getPurchaseMode().getValue() == ActionType.BUYTIME) {
            // Buy-time needs either a selected duration, or end-date mode with a booking end time;
            // getUseEndDate is unboxed here, so it must hold a value.
            if (viewModel.getSelectedDuration().getValue() == null && (!viewModel.getUseEndDate().getValue() || bookingInfo == null || bookingInfo.getUtcEnd() == null)) {
                viewModel.setInfoMessage(getString(R.string.prompt_selct_tariff_duration_required));
                inError = true;
                focus = findViewById(R.id.tariff_page_tariffs);
                // Scrolls 50 px below the top of the failing section.
                offset = 50;
            }
        }

        if (viewModel.getCanPark() != null && Boolean.TRUE.equals(viewModel.getCanPark().getValue())) {
            if (viewModel.getDuration() != null && viewModel.getDuration().getValue() == null) {
                inError = true;
                viewModel.setRegistration(getString(R.string.invalid_empty_bay_number));
                // A vehicle or duration error found earlier keeps scroll priority over the bay
                // number.
                if (focus == null) {
                    focus = findViewById(R.id.tariff_page_baynumber);
                    offset = 50;
                }
            }
        }

        // Being offline counts as an error but sets no scroll target, since the dialog explains
        // it.
        if (!Connectivity.isConnected(this)) {
            showInfoDialog(getString(R.string.internet_unavailable_error), false);
            inError = true;
        }

        // With an active session, all three SMS choices are required, and each missing one raises
        // its own view model flag so that section can mark it.
        if (viewModel.isSessionActive()) {
            if (viewModel.getBasket().getValue() == null || viewModel.getBasket().getValue().getSmsConfirm() == null) {
                inError = true;
                viewModel.setLoadingFlag(true);
                focus = focus == null ? findViewById(R.id.tariff_page_sms_settings) : focus;
            }

            if (viewModel.getBasket().getValue() == null || viewModel.getBasket().getValue().getSmsReminder() == null) {
                inError = true;
                viewModel.setShowPaymentFlag(true);
                focus = focus == null ? findViewById(R.id.tariff_page_sms_settings) : focus;
            }

            if (viewModel.getBasket().getValue() == null || viewModel.getBasket().getValue().getSmsStop() == null) {
                inError = true;
                viewModel.setExtendFlag(true);
                focus = focus == null ? findViewById(R.id.tariff_page_sms_settings) : focus;
            }
        }

        if (!inError) {
            // Connectivity is checked again, so this offline branch is reached only if it changed
            // since the check above.
            if (Connectivity.isConnected(this)) {
                // Get price quote
                showProgress(getString(R.string.progress_checkcost));

                // Tagged marks this payment as a user submission, so handleBookingResponse goes on
                // to submitBooking.
                viewModel.setTagged(true);
                viewModel.submitPayment();
            } else {
                showInfoDialog(getString(R.string.internet_unavailable_error), false);
            }
        } else if (focus != null) {
            ScrollView scrollView = findViewById(R.id.llTariff);
            int top = focus.getTop() + offset;
            scrollView.smoothScrollTo(0, top);
        }
    }

    /**
     * Builds the session handed to the confirm screen. It copies the payment result's session and
     * then layers on SMS choices, zone, vehicle, duration, favourite and 3DS data. The payment
     * result, zone, park result, purchase mode, use-end-date and stoppable values are used without
     * null checks.
     */
    protected void submitBooking() {
        ParkingSession2 ps = viewModel.getPaymentResult().getValue().getSession();
        ParkingSessionDetails parkingSession = new ParkingSessionDetails();
        parkingSession.copyFrom(ps);

        boolean userWantsEndtime = viewModel.getUseEndDate().getValue();
        Transaction bookingInfo = viewModel.getBookingInfo().getValue();

        // In this case validateBooking already required all three SMS values before the payment
        // was sent.
        if (viewModel.isSessionActive()) {
            SmsPreferences smsPrefs = viewModel.getBasket().getValue();
            parkingSession.setAutoRenew(smsPrefs.getSmsConfirm());
            parkingSession.setReminder(smsPrefs.getSmsReminder());
            parkingSession.setRefundable(smsPrefs.getSmsStop());

            String on = "On";
            String off = "Off";
            String unselected = "Unselected";

            // Each SMS choice maps null to "Unselected", true to "On" and false to "Off"; the same
            // strings go to the event and to the user properties.
            String startPriceSms = smsPrefs.getSmsConfirm() == null ? unselected : smsPrefs.getSmsConfirm() ? on : off;
            String expiringSms = smsPrefs.getSmsReminder() == null ? unselected : smsPrefs.getSmsReminder() ? on : off;
            String stopParkingSms = smsPrefs.getSmsStop() == null ? unselected : smsPrefs.getSmsStop() ? on : off;

            CompositeEventTracker tracker = CompositeEventTracker.getInstance(this);
            EventPropertiesBuilder properties = new EventPropertiesBuilder();
            properties.putString("Expiry reminder", expiringSms);
            properties.putString("Start parking", startPriceSms);
            properties.putString("Stop parking", stopParkingSms);
            properties.putString("Flow type", "Old");
            properties.putString("First time parking", firstTimeParkingChecker.hasNeverParked() ? "Yes" : "No");
            tracker.track("sms_notifications_set", properties.getParams());

            Identify amplitudeProperties = new Identify();
            amplitudeProperties.set("Notifications: Start parking SMS", startPriceSms);
            amplitudeProperties.set("Notifications: Expiry reminder SMS", expiringSms);
            amplitudeProperties.set("Notifcations: Stop parking SMS", stopParkingSms);
            Amplitude.getInstance().identify(amplitudeProperties);
        }

        ParkingZone parkingZone = viewModel.getZone().getValue();
        Vehicle chosenParkingVehicle = viewModel.getSelectedLocation().getValue();

        parkingSession.setCv2Required((viewModel.getParkResult().getValue()).getCv2Required());
        parkingSession.setPermitId(String.valueOf(viewModel.getPermitId()));
        parkingSession.setLocation(viewModel.getExtendAuditLink().getValue());
        parkingSession.setCancelled(viewModel.getHasCharge().getValue());

        if (parkingZone.getCharity() != null) {
            parkingSession.setPermit(parkingZone.getCharity());
        }

        parkingSession.setOperatorId(parkingZone.getOperatorId());
        parkingSession.setReceipt(parkingZone.getOperatorName());
        parkingSession.setChargeMethod(viewModel.getPurchaseMode().getValue().getValue());

        if (viewModel.getDuration().getValue() != null && viewModel.getDuration().getValue() > 0) {
            parkingSession.setTariffName(String.valueOf(viewModel.getDuration().getValue()));
        }

        SessionTime sessionTime = parkingSession.getDuration();

        // Only for a new session (no extend link) in a stoppable zone: if the session start is
        // more than two minutes old it is marked active. For example, a start at 10:00:00 with now
        // at 10:03 is active, but with now at 10:01:30 the cutoff is 09:59:30, so it is not.
        if (viewModel.getExtendAuditLink().getValue() == null && viewModel.getStoppable().getValue()) {
            Date sessionStart = null;

            try {
                sessionStart = this.isoDateFormat.parse(sessionTime.getUtcStart());
            } catch (ParseException e) {
            }

            Date twoMinutesAgo = new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(2));
            if (sessionStart != null && sessionStart.before(twoMinutesAgo)) {
                parkingSession.setActive(true);
            }
        }

        parkingSession.setPaid(viewModel.getBuyable().getValue() != null && viewModel.getBuyable().getValue());
        parkingSession.setVehicle(chosenParkingVehicle);

        // Duration fields are set only when no explicit end time is in use; buy-time takes the
        // duration and unit from the selected duration, which validateBooking required here, and
        // other modes use 0 "Minute".
        if (!userWantsEndtime || bookingInfo == null || bookingInfo.getUtcEnd() == null) {
            if (viewModel.getPurchaseMode().getValue() == ActionType.BUYTIME) {
                parkingSession.setSessionId(viewModel.getSelectedDuration().getValue().getDuration());
                parkingSession.setReference(viewModel.getSelectedDuration().getValue().getUnit());
            } else {
                parkingSession.setSessionId(0);
                parkingSession.setReference("Minute");
            }

            if (viewModel.getSelectedDuration().getValue() != null
                    && !TextUtils.isEmpty(viewModel.getSelectedDuration().getValue().getDescription())) {
                parkingSession.setVehicleReg(viewModel.getSelectedDuration().getValue().getDescription());
            }
        }

        parkingSession.setProvider(parkingZone.getProvider());

        Integer favouriteType = viewModel.getFavouriteTypeValue().getValue();
        // A favourite type of None is not copied into the session.
        if (favouriteType != null && favouriteType != FavouriteState.None.getValue()) {
            parkingSession.setDuration2(favouriteType);
        }

        parkingSession.setExtended(userWantsEndtime);
        if (bookingInfo != null) {
            parkingSession.setDiscount(bookingInfo);
        }

        GetThreeDsResponse threeDsInfo = viewModel.getDurationResult().getValue();

        // The 3DS setup token and reference ID are copied only when the session requires 3DS and a
        // result is available.
        if (parkingSession.getThreeDSRequired() && threeDsInfo != null) {
            parkingSession.setStartTime(threeDsInfo.getSetupToken());
            parkingSession.setEndTime(threeDsInfo.getReferenceId());
        }

        Intent intent = new Intent().setClass(this, BookingConfirmActivity.class);
        intent.putExtra("SessionParcel", parkingSession);
        intent.putExtra("ParkAgainSession", (Serializable) viewModel.getHasParkAgain().getValue());
        // Request code 3 matches onActivityResult, and setting the flag makes onResume hide the
        // loading overlay when the user comes back.
        startActivityForResult(intent, 3);
        resumeRefreshNeeded = true;
    }

    /**
     * A confirmed booking (request 3) passes RESULT_OK back to this screen's caller and finishes
     * it; an OK for request 5 rebuilds the fragments from the current zone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    setupFragments(viewModel.getZone().getValue());
                }
        }
    }

    /**
     * Views are bound and intent data read before any observer is registered, because the
     * observers use both; startPurchase runs last so its results reach observers that are already
     * registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_booking_tariff);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.viewModel = new ViewModelProvider(this).get(ParkViewModel.class);

        this.loadTrace = new PageLoadTrace("new_booking_tariff_activity_load");

        // Shared UTC parser for the extend start date and the session start; it expects seconds
        // precision with no zone suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.isoDateFormat = sdf;

        this.analyticsTracker = new CrashLogger();
        this.remoteConfig = RemoteConfig.getInstance();
        this.firstTimeParkingChecker = new AppPreferences(this);

        this.progressStatusView = findViewById(R.id.progress_status);
        this.tariffPageView = findViewById(R.id.tariff_page_tariffs);
        this.loadingContentsView = findViewById(R.id.loading_contents);
        this.parkingContentView = findViewById(R.id.parking_content);
        this.progressMessageView = findViewById(R.id.progress_content_message);
        this.smsSettingsView = findViewById(R.id.tariff_page_sms_settings);
        this.footerView = findViewById(R.id.tariff_page_footer);
        this.bayNumberView = findViewById(R.id.tariff_page_baynumber);
        this.startDateSelectorView = findViewById(R.id.tariff_page_start_date_selector);
        this.startEndDateInfoView = findViewById(R.id.tariff_page_start_end_date_info);
        this.smsUpsellView = findViewById(R.id.tariff_page_sms_upsell);

        // Read and parse intent into model
        viewModel.readIntent(getIntent());

        // The session flag starts from the stored "HasNeverParked" value and is false if it is
        // absent.
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        prefs.edit();
        viewModel.setSessionActive(prefs.getBoolean("HasNeverParked", false));

        viewModel.getZone().observe(this, chosenParkingZone -> setupFragments(chosenParkingZone));
        viewModel.getExtendAuditLink().observe(this, this::trackExtendParking);
        viewModel.getErrorMessage().observe(this, new InfoDialogObserver(this));
        viewModel.getLocations().observe(this, locations -> setContentVisible(false));
        // A new vehicle resets the autopay notice and secondRun, then requests a fresh price.
        viewModel.getSelectedLocation().observe(this, vehicle -> {
            this.startEndDateInfoView.setVisibility(View.VISIBLE);
            setProgressVisible(true);
            autopayDialogAcknowledged = false;
            viewModel.setSecondRun(false);
            logBookingDetails();
        });

        viewModel.getSecondRun().observe(this, run -> {
            if (run != null && run) {
                logBookingDetails();
            }
        });

        viewModel.getParkResult().observe(this, this::updateFooterVisibility);
        // Error codes 47, 48 and 12 stop the booking and hide progress; any other code is shown as
        // a dialog that lets the user continue, and a null lookup shows a generic error.
        viewModel.getLookupResult().observe(this, lookup -> {
            if (lookup != null) {
                boolean alreadyParked = lookup.getErrorCode() == 47;
                boolean statusOutOfHours = lookup.getErrorCode() == 48;
                boolean statusDuplicate = lookup.getErrorCode() == 12;

                boolean canContinue = !alreadyParked && !statusOutOfHours && !statusDuplicate;

                UiUtils.showDialog(this, getString(R.string.info), lookup.getErrorMessage(), canContinue);

                if (!canContinue) {
                    NewBookingTariffActivity.this.setProgressVisible(false);
                    findViewById(R.id.llTariff).requestFocus();
                }
            } else {
                UiUtils.showThrowableMessage(this, null, true);
            }
        });

        viewModel.getCheckError().observe(this, new TariffErrorObserver(this));
        // Choosing a duration sends a payment without setting tagged, so its response updates the
        // page but does not open the confirm screen.
        viewModel.getSelectedDuration().observe(this, time -> {
            if (time != null) {
                setProgressVisible(true);
                viewModel.submitPayment();
            }
        });

        // An empty basket (null, or all three SMS values null) sets the session flag and clears
        // confirm; otherwise a confirmed basket with a duration and vehicle chosen sends a
        // payment.
        viewModel.getBasket().observe(this, basket -> {
            if (basket == null || (basket.getSmsReminder() == null && basket.getSmsConfirm() == null && basket.getSmsStop() == null)) {
                viewModel.setSessionActive(true);
                viewModel.setConfirm(Boolean.FALSE);
            } else if (viewModel.getConfirm().getValue() != null && viewModel.getConfirm().getValue() &&
                    viewModel.getSelectedDuration().getValue() != null &&
                    viewModel.getSelectedLocation().getValue() != null) {

                setProgressVisible(true);
                viewModel.submitPayment();
            }
        });

        viewModel.getPaymentResult().observe(this, this::handleBookingResponse);
        viewModel.getStartTime().observe(this, time -> {
            if (viewModel.getSelectedLocation().getValue() != null && viewModel.getZoneId() != null) {
                logBookingDetails();
            }
        });

        viewModel.getDuration().observe(this, duration -> {
            logBookingDetails();
        });

        viewModel.getSingleResult().observe(this, new TariffResultObserver(this));
        viewModel.getConfirm().observe(this, confirmed -> {
            this.smsUpsellView.setVisibility(confirmed ? View.VISIBLE : View.GONE);
        });

        viewModel.getSessionFlag().observe(this, sessionFlag -> {
            this.smsSettingsView.setVisibility(sessionFlag ? View.VISIBLE : View.GONE);
        });

        // In end-date mode a retrospective booking turns off the session and confirm flags.
        viewModel.getUseEndDate().observe(this, userWantsEndtime -> {
            final Transaction bookingInfo = viewModel.getBookingInfo().getValue();

            if (userWantsEndtime && bookingInfo != null && bookingInfo.isRetrospective() == 1) {
                viewModel.setSessionActive(false);
                viewModel.setConfirm(false);
            }
        });

        // Any purchase failure resets the overlays and the tagged flag, shows the error and logs
        // it.
        viewModel.getPurchaseError().observe(this, throwable -> {
            setContentVisible(false);
            viewModel.setTagged(Boolean.FALSE);
            setProgressVisible(false);
            UiUtils.showThrowableMessage(this, throwable, false);
            this.analyticsTracker.logException(throwable);
        });

        // Cleared so the first onResume keeps the loading overlay that showProgress is about to
        // show.
        this.resumeRefreshNeeded = false;
        this.loadTrace.start();

        showProgress(getString(R.string.progress_zones));
        viewModel.startPurchase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.resumeRefreshNeeded) {
            setContentVisible(false);
        }
    }
}
