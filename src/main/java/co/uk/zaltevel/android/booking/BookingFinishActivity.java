/*
 * Shows the summary screen after a parking session is booked and lets the user save or update it
 * as a favourite for its zone. onCreate reads the booking from the intent, starts a favourites
 * lookup for the zone and a security-preferences request, and keeps the progress view up until the
 * preferences request succeeds or fails. Either outcome then calls bindBookingDetails to fill in
 * the summary. The favourites LiveData sets savedFavourite, which decides whether the favourite
 * button creates, updates or just shows a saved favourite. The continue button routes to a
 * rate-app prompt, a missing-data screen or the main screen, using flags set by the preferences
 * request.
 */
package co.uk.zaltevel.android.booking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.MissingEssentialDataActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.dialogs.ActivityDialogBarcode;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.managers.RateAppManager;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.CrashLogger;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.utils.FavouriteRowBuilder;
import co.uk.zaltevel.android.utils.InputValidator;
import co.uk.zaltevel.android.utils.ParkingDates;
import co.uk.zaltevel.android.utils.SessionFinder;
import co.uk.zaltevel.android.utils.ShortcutHelper;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.viewModels.FavouriteViewModel;
import co.uk.zaltevel.android.viewModels.ThrowableStatusAction3;
import co.uk.zaltevel.android.widgets.TertiaryButton;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.model.Barcode;
import app.account.model.Duration;
import app.account.model.ParkingSession;
import app.account.model.ParkingSessionDetails;
import app.account.model.Transaction;
import app.account.request.VehicleDetails;
import app.account.request.VehicleUpdateRequest;
import api.model.response.BaseResponse;
import api.model.response.FavouritesResponse;
import api.model.response.SecurityPreferencesResponse;
import app.api.GetCountriesRequest;
import app.api.ManagerRequest;
import app.api.SubmitRequest;
import app.api.UpdateFavouriteCall;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity which displays a booking summary once it has been successfully booked and lets the user save it as a
 * Favourite.
 */
public class BookingFinishActivity extends BaseActivity {
    /**
     * Booking read from the "SessionParcel" intent extra in onCreate; every later step takes its
     * zone, vehicle, times and charge method from it.
     */
    private ParkingSessionDetails booking;
    private View progressView;
    private View mainContentView;
    private TextView vehicleDetailsView;

    /**
     * Set only by a successful security-preferences response; they stay false if that request
     * fails or reports no success, so the continue button then treats all three as missing and
     * opens the missing-data screen.
     */
    boolean hasEmail = false;
    boolean hasCli = false;
    boolean hasPassword = false;
    private DateTimeHelper durationFormatter;
    private RateAppManager rateAppManager;
    /**
     * UTC ISO format from DateTimeHelper, used only to parse the discount transaction's start and
     * end times.
     */
    private SimpleDateFormat dateFormat;
    private RemoteConfig remoteConfig;
    /**
     * Checks the nickname typed into the save dialog; see onNicknameConfirmed for how each error
     * is reported.
     */
    private InputValidator nicknameValidator;
    private TextView barcodeButton;
    CrashLogger errorReporter;
    /**
     * Supplies the parsed start and expiry dates and the future-dated, expired, today and
     * after-today checks used to pick the summary messages.
     */
    private ParkingDates bookingTimes;
    /**
     * Pending save and update requests, held so onDestroy can unsubscribe them and their callbacks
     * stop touching views after the activity is destroyed.
     */
    private Subscription saveSubscription;
    private Subscription updateSubscription;

    private FavouriteViewModel viewModel;
    /**
     * Compares a stored favourite with the booking to decide whether the button shows "saved" or
     * offers an update.
     */
    private FavouriteRowBuilder favouriteChecker;
    /**
     * Favourite the server already holds for this zone, or null; null makes onFavouriteClick
     * create a new favourite, and non-null makes it update this one.
     */
    private ParkingSession savedFavourite = null;

    TertiaryButton favouriteButton;

    /**
     * Sets up helpers, shows the progress view and starts two independent requests; the screen
     * content is bound only when the security-preferences request returns, so the progress view
     * stays up until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_finish);
        remoteConfig = RemoteConfig.getInstance();

        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        prefs.edit();

        durationFormatter = new DateTimeHelper();
        dateFormat = durationFormatter.getUtcIsoFormat();
        bookingTimes = new ParkingDates();
        favouriteChecker = new FavouriteRowBuilder();
        nicknameValidator = new InputValidator();
        errorReporter = new CrashLogger();

        AppPreferences appPreferences = new AppPreferences(this);
        // session_complete is tracked with no properties each time this screen is created.
        CompositeEventTracker.getInstance(this).track("session_complete", null);

        viewModel = new ViewModelProvider(this).get(FavouriteViewModel.class);

        progressView = findViewById(R.id.progress_status);
        mainContentView = findViewById(R.id.main_content);
        showProgress(true);

        // Counts each creation of this screen, e.g. a stored 4 becomes 5; commit writes it
        // synchronously before RateAppManager is built on the same AppPreferences.
        int parkingActionCount = appPreferences.preferences.getInt("PREF_PARKING_ACTION_COUNT", 0);
        appPreferences.editor.putInt("PREF_PARKING_ACTION_COUNT", ++parkingActionCount).commit();
        rateAppManager = new RateAppManager(appPreferences, remoteConfig);

        // A missing extra is turned into an exception so that a null extra and an unparcelling
        // failure both end in the same generic error dialog.
        try {
            booking = getIntent().getParcelableExtra("SessionParcel");
            if (booking == null){
                throw new Exception("No Booking Objects");
            }

        } catch (Exception e) {
            showInfoDialog(getString(R.string.generic_sorry_error), true);
        }

        favouriteButton = (TertiaryButton) findViewById(R.id.favourite_button);
        favouriteButton.setButtonText(getString(R.string.save_as_fav));
        favouriteButton.setVisibility(View.VISIBLE);
        // Disabled until the favourites LiveData emits, so a click can't run before savedFavourite
        // reflects the server.
        favouriteButton.setEnabled(false);
        // A favourite that matches the booking leaves the button disabled and activated as already
        // saved; one that differs enables an update, and null enables a fresh save.
        viewModel.getFavouritesLiveData().observe(this, favourite -> {
            if(favourite != null){
                savedFavourite = favourite;

                if(favouriteChecker.isSameFavourite(favourite, booking)){
                    favouriteButton.setButtonText(getString(R.string.saved_as_fav));
                    favouriteButton.setActivated(true);
                } else {
                    favouriteButton.setButtonText(getString(R.string.update_fav));
                    favouriteButton.setEnabled(true);
                }
            } else {
                favouriteButton.setButtonText(getString(R.string.save_as_fav));
                favouriteButton.setEnabled(true);
            }
        });

        // check the saved favourites for this zone
        Integer zoneId = Integer.valueOf(booking.getZoneUniqueId());
        // Passed both to selectFavourite and to the error handler, so the success and failure
        // paths of the lookup can each post a Result to it on the main thread.
        MutableLiveData<Result> hasFavouriteAvailable = new MutableLiveData<>();
        new ManagerRequest(SessionManager.getInstance(viewModel.getApplication()))
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> viewModel.selectFavourite(zoneId, hasFavouriteAvailable, (FavouritesResponse) response),
                        new ThrowableStatusAction3(hasFavouriteAvailable));
        // A Result.EMPTY from that lookup removes the favourite button from the layout altogether.
        hasFavouriteAvailable.observe(this, result -> {
           if(result.equals(Result.EMPTY)){
               favouriteButton.setVisibility(View.GONE);
           }
        });

        // bindBookingDetails runs from both the success and the error callback, so the content is
        // shown whatever this request returns.
        new GetCountriesRequest(this).execute()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SecurityPreferencesResponse>() {
                    @Override
                    public void call(SecurityPreferencesResponse securityPreferencesResponse) {

                        if (securityPreferencesResponse.getSuccess()) {
                            hasEmail = securityPreferencesResponse.getEmail();
                            hasCli = securityPreferencesResponse.getCli();
                            hasPassword = securityPreferencesResponse.getPassword();
                        } else {
                            // A failed response is only logged, never shown; the first server
                            // error message is used when one is present.
                            if (securityPreferencesResponse.getErrors() != null && securityPreferencesResponse.getErrors().size() > 0) {

                                Exception noEmail = new Exception(securityPreferencesResponse.getErrors().get(0).getErrorMessage());
                                errorReporter.logException(noEmail);

                            } else {

                                Exception noEmail = new Exception("Exception checking missing data. Exception not displayed to user.");
                                errorReporter.logException(noEmail);
                            }
                        }

                        bindBookingDetails();
                    }
                }, throwable -> {
                    errorReporter.logException(throwable);
                    bindBookingDetails();
                });

        ShortcutHelper shortcutHelper = new ShortcutHelper();
        shortcutHelper.saveRecentZone(this, booking.getZoneNumber());

        // RESULT_OK is set whenever onCreate completes, however the two requests later end.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_booking_finish, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }

        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Runs from a request callback, so it returns early if the activity is already finishing;
     * otherwise it hides the progress view and fills each section of the summary from booking.
     */
    protected void bindBookingDetails() {
        if (isFinishing()) {
            return;
        }

        showProgress(false);

        TextView bookingZoneNumberView = (TextView) findViewById(R.id.zone_number);
        TextView parkingZoneView = (TextView) findViewById(R.id.parkingZone);
        TextView bookingDurationView = (TextView) findViewById(R.id.bookingDuration);
        vehicleDetailsView = (TextView) findViewById(R.id.vehicle_details);
        TextView sessionEndView = (TextView) findViewById(R.id.session_end_string);
        TextView successTitleView = (TextView) findViewById(R.id.success_title);
        TextView swapVehicleDurationReminderView = findViewById(R.id.swap_vehicle_duration_reminder);
        barcodeButton = findViewById(R.id.ecpBarcodeButton);

        bookingZoneNumberView.setText(booking.getZoneNumber());

        Animation animationExpand = AnimationUtils.loadAnimation(this, R.anim.expand_in);

        ImageView successTick = (ImageView) findViewById(R.id.imageView2);
        successTick.startAnimation(animationExpand);

        // Either parsed date that comes back null falls back to the current time, so the messages
        // below can still be formatted.
        Date endDate = new Date(System.currentTimeMillis());
        Date expiryDate = bookingTimes.parseExpiryDate(booking);
        Date bookingDate = bookingTimes.parseStartDate(booking);
        if (expiryDate == null) {
            expiryDate = endDate;
        }
        if(bookingDate == null){
            bookingDate = endDate;
        }

        parkingZoneView.setText(getString(R.string.booking_name_and_location, booking.getZoneName(), booking.getZoneLocation()));

        SessionFinder finder = new SessionFinder();

        // The discount barcode button is shown and wired only when SessionFinder finds a barcode;
        // otherwise it keeps its layout visibility.
        final Barcode barcode = finder.findActiveItem(booking);

        if (barcode != null) {
            barcodeButton.setText(getString(R.string.view_discount_barcode, barcode.getLabel()));
            barcodeButton.setVisibility(View.VISIBLE);
            barcodeButton.setOnClickListener(view -> {
                Intent intent = ActivityDialogBarcode.Companion.getIntentForBarcode(BookingFinishActivity.this, booking,
                        barcode);
                startActivity(intent);
            });
        }

        // BUYTIME bookings get an end-time message and a duration; any other charge method gets a
        // start/stop message and has its duration rows hidden.
        if (booking.getChargeMethod().intValue() == ActionType.BUYTIME.getValue()) {

            String message = "";
            // Checks run in this order and the first match wins; if none matches, message stays
            // empty and the end view is left as laid out.
            if (bookingTimes.isFutureDated(booking)) {
                // The expiry (bookingDate: parseStartDate reads the expiry) is passed before the
                // start (expiryDate). The string's placeholders must keep that order.
                message = getString(R.string.session_advance_park,
                        durationFormatter.getTimeFormat(BookingFinishActivity.this).format(bookingDate),
                        durationFormatter.getDateFormat(BookingFinishActivity.this).format(bookingDate),
                        durationFormatter.getTimeFormat(BookingFinishActivity.this).format(expiryDate),
                        durationFormatter.getDateFormat(BookingFinishActivity.this).format(expiryDate));
            } else if (bookingTimes.isExpired(booking)) {
                // Expired bookings show only bookingDate's time and date, in the late-payment
                // message.
                message = getString(R.string.session_late_pay,
                        durationFormatter.getTimeFormat(BookingFinishActivity.this).format(bookingDate),
                        durationFormatter.getDateFormat(BookingFinishActivity.this).format(bookingDate));
            } else if (bookingTimes.isSessionToday(this, booking)) {
                message = getString(R.string.session_ends_at_today, durationFormatter.getTimeFormat(BookingFinishActivity.this).format(bookingDate));
            } else if (bookingTimes.isEndingAfterToday(booking)) {
                message = getString(R.string.session_ends_at_date,
                        durationFormatter.getTimeFormat(BookingFinishActivity.this).format(bookingDate),
                        durationFormatter.getDateFormat(BookingFinishActivity.this).format(bookingDate));
            }


            if (!message.equals("")) {
                sessionEndView.setText(Html.fromHtml(message));
                sessionEndView.setVisibility(View.VISIBLE);
            }

            successTitleView.setText(getString(R.string.title_booking_successful));
            // Duration text comes from the first available of: vehicle reg, a duration formatted
            // from getSessionId and getReference, or the minutes between the discount
            // transaction's UTC start and end; with none of these, the duration rows are hidden.
            if (!TextUtils.isEmpty(booking.getVehicleReg())) {
                String durationString = booking.getVehicleReg();
                bookingDurationView.setText(durationString);

            } else if (booking.getSessionId() != null && booking.getReference() != null) {
                String durationString = durationFormatter.formatDuration(this, booking.getSessionId(), booking.getReference());
                bookingDurationView.setText(durationString);

            } else if (booking.getExtended() && booking.getDiscount() != null) {
                // calculate booked minutes from the transaction times
                Transaction transaction = booking.getDiscount();
                try {
                    long from = dateFormat.parse(transaction.getUtcStart()).getTime();
                    long to = dateFormat.parse(transaction.getUtcEnd()).getTime();
                    // Whole minutes by integer division, e.g. 5,430,000 ms between start and end
                    // gives 90.
                    int durationMins = Math.round((to - from) / 60000);
                    bookingDurationView.setText(durationFormatter.formatDuration(this, durationMins, "minute"));

                } catch (ParseException e) {
                }

            } else {
                bookingDurationView.setVisibility(View.GONE);
                LinearLayout durationDetailsLayout = (LinearLayout) findViewById(R.id.durationDetails);
                durationDetailsLayout.setVisibility(View.GONE);
            }

            // Extended bookings with a discount transaction hide the favourite button and the
            // swap-vehicle reminder; the favourites observer only changes the button's text and
            // enabled state, so the button stays hidden.
            if (booking.getExtended() && booking.getDiscount() != null) {
                swapVehicleDurationReminderView.setVisibility(View.GONE);
                favouriteButton.setVisibility(View.GONE);
            }
        } else {

            bookingDurationView.setVisibility(View.GONE);
            LinearLayout durationDetailsLayout = (LinearLayout) findViewById(R.id.durationDetails);
            durationDetailsLayout.setVisibility(View.GONE);

            String message = "";
            // Unlike the BUYTIME branch, after-today is checked before today here; the after-today
            // message uses a date-time format, while the today message uses the time only.
            if (bookingTimes.isFutureDated(booking)) {
                message = getString(R.string.booking_finish_message_payment_startstop_advance,
                        durationFormatter.getDateTimeFormat(this, true).format(expiryDate),
                        durationFormatter.getDateTimeFormat(this, true).format(bookingDate));
            } else if (bookingTimes.isEndingAfterToday(booking)) {
                message = getString(R.string.booking_finish_message_payment_startstop_now,
                        durationFormatter.getDateTimeFormat(this, false).format(bookingDate));
            } else if (bookingTimes.isSessionToday(this, booking)) {
                message = getString(R.string.booking_finish_message_payment_startstop_now, durationFormatter.getTimeFormat(this).format(bookingDate));
            }

            if (!message.equals("")) {
                TextView startStopMessage = (TextView) findViewById(R.id.start_stop_automatic_message);
                startStopMessage.setText(Html.fromHtml(message));
                startStopMessage.setVisibility(View.VISIBLE);
            }

            successTitleView.setText(getString(R.string.parking_started_title));
        }

        vehicleDetailsView.setText(booking.getVehicle().getVrm());

        // The rate-app prompt takes priority over the missing-data screen, which takes priority
        // over the plain main screen, and each path finishes this activity. The listener is
        // attached only after the preferences request has returned, so the flags already hold its
        // result; e.g. hasEmail and hasCli true with hasPassword false, and no rate prompt due,
        // opens the missing-data screen with only tag_show_password true.
        findViewById(R.id.UpdateButton).setOnClickListener(view -> {
            boolean someDataIsMissing = !(hasEmail && hasCli && hasPassword);
            //show rate app if needed
            if (rateAppManager.shouldShowRateDialog()) {
                Intent gotoMain = MainActivity.createActiveSessionsIntent(BookingFinishActivity.this);
                gotoMain.putExtra("PromptToRateTheApp", true);
                startActivity(gotoMain);
                finish();

                //show missing data screen
            } else if (someDataIsMissing) {
                Intent missingEssentialDataIntent = new Intent(this, MissingEssentialDataActivity.class);
                // Each extra is the negation of its flag, so only the missing items are requested.
                missingEssentialDataIntent.putExtra("tag_show_email", !hasEmail);
                missingEssentialDataIntent.putExtra("tag_show_cli", !hasCli);
                missingEssentialDataIntent.putExtra("tag_show_password", !hasPassword);
                startActivity(missingEssentialDataIntent);
                finish();

                //go to normal mainactivity
            } else {
                startActivity(MainActivity.createActiveSessionsIntent(BookingFinishActivity.this));
                finish();
            }
        });

        // Attached only once the content is bound; the button still does nothing until the
        // favourites observer enables it.
        favouriteButton.setOnClickListener(this::onFavouriteClick);

        LinearLayout parkRideLayout = (LinearLayout) findViewById(R.id.llParkRide);

        // The park-and-ride section appears only when the booking carries a non-empty code.
        if (!TextUtils.isEmpty(booking.getParknRide())) {
            parkRideLayout.setVisibility(View.VISIBLE);
            TextView tvParkRideCode = (TextView) findViewById(R.id.tvParkRideCode);
            tvParkRideCode.setText(booking.getParknRide());
        } else {
            parkRideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When savedFavourite is null, this creates a favourite through a nickname dialog. Otherwise
     * it sends an update at once, keeping the stored nickname and taking the vehicle and duration
     * from this booking.
     */
    public void onFavouriteClick(View view) {
        // create new favourite
        if (savedFavourite == null) {
            final VehicleDetails vehicle = new VehicleDetails();
            vehicle.setVehicleId(booking.getVehicle().getVehicleId());
            // The zone id is parsed from the zone unique id string; a non-numeric value throws
            // NumberFormatException here.
            vehicle.setZoneId(Integer.parseInt(booking.getZoneUniqueId()));

            final Duration duration = new Duration();
            // Duration value and unit come from getSessionId and getReference, the same pair
            // formatDuration used for the duration shown on screen.
            duration.setValue(booking.getSessionId());
            duration.setUnit(booking.getReference());
            vehicle.setDuration(duration);

            EventPropertiesBuilder props = new EventPropertiesBuilder();
            props.putString("Operator ID", booking.getReceipt());
            props.putString("Flow type", "Old");
            trackEvent("book_parking_save_favourite", props);

            View customView = View.inflate(this, R.layout.dialog_favourite_nickname, null);
            EditText favouriteNicknameEdit = (EditText) customView.findViewById(R.id.favourite_nickname_edit);
            // Limits typing to 20 characters, the same limit quoted in the too-long error message.
            InputFilter maxLength = new InputFilter.LengthFilter(20);
            InputFilter[] filters = new InputFilter[]{maxLength};
            favouriteNicknameEdit.setFilters(filters);

            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
            builder.title = getString(R.string.save_as_fav);
            builder.customView = customView;
            // Keeps the dialog open after Save so a validation error can be shown in place;
            // onNicknameConfirmed dismisses it only when the nickname passes.
            builder.dismissOnButtonClick = false;
            builder.cancelable = true;
            builder.cancelable = true;
            builder.canceledOnTouchOutside = true;
            builder.negativeText = getString(R.string.cancel);
            builder.negativeListener = new ConfirmTouchListener(this, favouriteNicknameEdit);
            builder.setPositiveButton(R.string.save, (dialogInterface, i) -> {
                onNicknameConfirmed(customView, favouriteNicknameEdit, vehicle, dialogInterface, i);
            });

            Dialog dialog = builder.create();

            // Asks for the soft keyboard to open with the dialog; the window is checked because
            // getWindow may return null.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            dialog.show();
            favouriteNicknameEdit.requestFocus();

        }
        // update existing favourite
        else {
            // Disabled first so a second tap can't send a duplicate update; it is re-enabled only
            // on error.
            favouriteButton.setEnabled(false);
            final VehicleUpdateRequest updateRequest = new VehicleUpdateRequest();
            updateRequest.setNickname(savedFavourite.getNickname());
            updateRequest.setVehicleId(booking.getVehicle().getVehicleId());

            final Duration duration = new Duration();
            duration.setUnit(booking.getReference());
            duration.setValue(booking.getSessionId());
            updateRequest.setDuration(duration);

            EventPropertiesBuilder props = new EventPropertiesBuilder();
            props.putString("Operator ID", booking.getReceipt());
            props.putString("Flow type", "Old");
            trackEvent("book_parking_update_favourite", props);

            // Both callbacks check isFinishing before touching views; after a successful update
            // the button stays disabled and shows as saved.
            updateSubscription = new UpdateFavouriteCall(BookingFinishActivity.this, savedFavourite.getId(), updateRequest).execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (!isFinishing()) {
                            UiUtils.showSnackbar(findViewById(R.id.main_content), getString(R.string.favourite_updated_msg), Snackbar.LENGTH_SHORT, findViewById(R.id.bottom_bar));
                            favouriteButton.setButtonText(getString(R.string.saved_as_fav));
                            favouriteButton.setActivated(true);

                            EventPropertiesBuilder confirmProps = new EventPropertiesBuilder();
                            confirmProps.putString("Name", updateRequest.getNickname());
                            confirmProps.putString("Zone number", booking.getZoneNumber());
                            confirmProps.putString("Operator ID", booking.getReceipt());
                            confirmProps.putString("Flow type", "Old");

                            trackEvent("book_parking_confirm_update_favourite", confirmProps);
                        }
                    }, throwable -> {
                        if (!isFinishing()) {
                            favouriteButton.setEnabled(true);
                            showInfoDialog(getString(R.string.favourite_update_error), false);
                            errorReporter.logException(throwable);
                        }
                    });
        }
    }

    /**
     * Validates the trimmed nickname. On failure it sets the error on the text layout and leaves
     * the dialog open. Otherwise it submits the favourite, hides the keyboard and dismisses the
     * dialog without waiting, and onFavouriteSaved later handles the response.
     */
    public void onNicknameConfirmed(View popupView, EditText favouriteNicknameEdit, VehicleDetails vehicle, DialogInterface dialog,
                                    int buttonId) {

        TextInputLayout nicknameLayout = (TextInputLayout) popupView.findViewById(R.id.favourite_nickname_edit_layout);

        // Trimmed before validation, so a nickname of only spaces is validated as an empty string.
        final String nickname = favouriteNicknameEdit.getText().toString().trim();
        String errorMessage = null;
        final InputValidator.TextError textError = nicknameValidator.validateText(nickname);

        // Only these three errors block saving; any other result from validateText lets the save
        // go ahead.
        if (textError == InputValidator.TextError.TOO_SHORT) {
            errorMessage = getString(R.string.favourite_nickname_required);

        } else if (textError == InputValidator.TextError.TOO_LONG) {
            errorMessage = getString(R.string.favourite_nickname_too_long, 20);

        } else if (textError == InputValidator.TextError.INVALID_CHAR) {
            errorMessage = getString(R.string.favourite_nickname_invalid_symbols);
        }


        if (errorMessage != null) {
            nicknameLayout.setError(errorMessage);
        } else {
            // Disabled while the request is in flight; the error paths here and in
            // onFavouriteSaved re-enable it.
            favouriteButton.setEnabled(false);
            vehicle.setNickname(nickname);

            saveSubscription = new SubmitRequest(BookingFinishActivity.this, vehicle).execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        onFavouriteSaved(vehicle, (BaseResponse) response);
                    }, throwable -> {
                        if (!isFinishing()) {
                            showInfoDialog(getString(R.string.favourite_add_error), false);
                            favouriteButton.setEnabled(true);
                            errorReporter.logException(throwable);
                        }
                    });

            UiUtils.hideKeyboardFromView(this, favouriteNicknameEdit);
            dialog.dismiss();
        }
    }

    /**
     * After a successful save the button shows as saved and stays disabled. A failure shows the
     * first server error message, or a generic one when there is none, and re-enables the button
     * for another try.
     */
    public void onFavouriteSaved(VehicleDetails vehicle, BaseResponse response) {
        if (isFinishing()) {
            return;
        }

        if (response.getSuccess()) {
            UiUtils.showSnackbar(findViewById(R.id.main_content), getString(R.string.favourite_added_msg), Snackbar.LENGTH_SHORT, findViewById(R.id.bottom_bar));
            favouriteButton.setButtonText(getString(R.string.saved_as_fav));
            favouriteButton.setActivated(true);

            EventPropertiesBuilder props = new EventPropertiesBuilder();
            props.putString("Name", vehicle.getNickname());
            props.putString("Zone number", booking.getZoneNumber());
            props.putString("Operator ID", booking.getReceipt());
            props.putString("Flow type", "Old");

            trackEvent("book_parking_confirm_save_favourite", props);

            // set the Favourites user property to 1 for Amplitude
            Identify amplitudeProps = new Identify();
            // The same value 1 is set on each successful save; it is not a running count.
            amplitudeProps.set("Favourites", 1);
            Amplitude.getInstance().identify(amplitudeProps);

        } else if (response.getErrors() != null && response.getErrors().size() > 0) {
            showInfoDialog(response.getErrors().get(0).getErrorMessage(), false);
            favouriteButton.setEnabled(true);
        } else {
            showInfoDialog(getString(R.string.favourite_add_error), false);
            favouriteButton.setEnabled(true);
        }
    }

    /**
     * Shows exactly one of the progress view and the main content.
     */
    public void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mainContentView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends the event with the builder's collected parameters through the shared
     * CompositeEventTracker instance.
     */
    private void trackEvent(String eventName, EventPropertiesBuilder props) {
        CompositeEventTracker compositeEventTracker = CompositeEventTracker.getInstance(this);
        compositeEventTracker.track(eventName, props.getParams());
    }
}
