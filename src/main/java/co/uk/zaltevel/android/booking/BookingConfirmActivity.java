/*
 * Runs in a fixed order. onCreate reads the session parcel, binds the summary and asks the view
 * model for payment methods; readyLiveData then calls onPaymentMethodsLoaded, which picks a card
 * and starts the price check, and its reply updates the total through onPriceChecked. Pressing pay
 * builds a BookingRequest from the parcel and the priced session and hands it to
 * PaymentSessionFlow, and the attempt ends in onSessionCreated or onPaymentError. Returning from
 * the card list reruns the load with the chosen card id. View-model errors arrive on their own
 * LiveData and clear the progress indicator.
 */
package co.uk.zaltevel.android.booking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import api.model.response.AdditionalRcResponse;
import api.model.response.EnrolCheckResult;
import app.account.model.IdHolder;
import app.account.model.ParkingSession2;
import app.account.model.ParkingSessionDetails;
import app.account.model.PaymentCard;
import app.account.model.SmsPreferences;
import app.account.model.Transaction;
import app.account.request.BookingRequest;
import app.model.AccessPoint;
import co.uk.zaltevel.android.CardListActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.checkout.PaymentSessionFlow;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.utils.MoneyFormatter;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.UserIdRepository;
import co.uk.zaltevel.android.utils.permission.VerificationSdkManager;
import co.uk.zaltevel.android.viewModels.ParkingSessionViewModel;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Confirm and pay: shows the booking built by the tariff screen ("SessionParcel"), loads the
 * account's payment methods, prices the booking with the chosen card and creates the session
 * through PaymentSessionFlow (CVV tokenising and, when the session asks for it, 3-D Secure). On
 * success it opens BookingFinishActivity and returns RESULT_OK to its caller.
 */
public class BookingConfirmActivity extends BaseActivity {
    private ParkingSessionViewModel viewModel;
    private VerificationSdkManager verificationSdkManager;
    private UserIdRepository userIdRepository;
    private final MoneyFormatter moneyFormatter = new MoneyFormatter();
    private final DateTimeHelper dateTimeHelper = new DateTimeHelper();
    /**
     * Carries the entrance picked in chooseEntrance to MultiGarageClickListener, which is
     * subscribed to it in onCreate.
     */
    private final PublishSubject<AccessPoint> entranceSubject = PublishSubject.create();

    private TextView totalView;
    private TextView paymentMethodView;
    private View paymentUnusableView;
    private TextInputLayout cvvLayout;
    private EditText cvvEditText;
    private TextView entranceView;
    private Button payButton;

    /** The card id CardListActivity handed back, chosen when the methods are loaded again. */
    private String chosenCardId;
    /** The entrance the user confirmed, sent as the barrier id. */
    private AccessPoint selectedGarage;
    /**
     * At most one payment attempt is followed: pay drops the previous one before starting another,
     * and onDestroy drops the last.
     */
    private Subscription paymentSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_confirm);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewModel = new ViewModelProvider(this).get(ParkingSessionViewModel.class);
        // Without a readable session parcel only the dialog shows. The views, listeners and loads
        // below are never set up, so the pay button does nothing.
        if (!viewModel.readSessionFromIntent(getIntent()) || viewModel.getSessionParcelLiveData().getValue() == null) {
            UiUtils.showDialog(this, getString(R.string.info), getString(R.string.generic_sorry_error), true);
            return;
        }
        ParkingSessionDetails session = viewModel.getSessionParcelLiveData().getValue();

        verificationSdkManager = new VerificationSdkManager();
        verificationSdkManager.init(this);
        userIdRepository = new UserIdRepository(this);

        totalView = findViewById(R.id.confirm_total);
        paymentMethodView = findViewById(R.id.confirm_payment_method_text);
        paymentUnusableView = findViewById(R.id.confirm_payment_unusable);
        cvvLayout = findViewById(R.id.cv2Layout);
        cvvEditText = findViewById(R.id.cv2EditText);
        entranceView = findViewById(R.id.confirm_entrance);
        payButton = findViewById(R.id.payButton);

        bindSession(session);

        findViewById(R.id.confirm_payment_method).setOnClickListener(new CardListOpener(this));
        findViewById(R.id.confirm_price_breakdown).setOnClickListener(view -> showPriceBreakdown());
        findViewById(R.id.confirm_cvv_info).setOnClickListener(new NoCvvClickListener(this));
        findViewById(R.id.pre_auth_info).setOnClickListener(new PreauthDialogOpener(this));
        findViewById(R.id.confirm_third_party).setOnClickListener(new ThirdPartyInfoClickListener(this));
        paymentUnusableView.setOnClickListener(new MessageDialogClickListener(this,
                getString(R.string.booking_confirm_payment_method), getString(R.string.booking_confirm_card_unusable)));
        entranceSubject.subscribe(new MultiGarageClickListener(this));
        payButton.setOnClickListener(view -> pay());

        viewModel.getZoneNameLiveData().observe(this, name -> ((TextView) findViewById(R.id.confirm_zone_name)).setText(name));
        // The ready signal, whatever its value, is what triggers card selection and the price
        // check.
        viewModel.getReadyLiveData().observe(this, ready -> onPaymentMethodsLoaded());
        // A true value shows the unusable-card row; false or null hides it.
        viewModel.getPaymentEnabledLiveData().observe(this, unusable -> paymentUnusableView.setVisibility(
                unusable != null && unusable ? View.VISIBLE : View.GONE));
        viewModel.getParkingSessionLiveData().observe(this, this::onPriceChecked);
        viewModel.getTicketLiveData().observe(this, error -> {
            showProgress(false);
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
            builder.title = getString(R.string.info);
            builder.message = error != null ? error.getErrorMessage() : getString(R.string.generic_sorry_error);
            // OK goes back through ReturnToMainClickListener; cancel only dismisses, leaving this
            // screen open.
            builder.setPositiveButton(R.string.ok, new ReturnToMainClickListener(this));
            builder.setNegativeButton(R.string.cancel, DismissDialogClickListener.instance);
            builder.show();
        });
        viewModel.getErrorLiveData().observe(this, error -> {
            showProgress(false);
            UiUtils.showThrowableMessage(this, error, false);
        });
        viewModel.getCheckoutErrorLiveData().observe(this, error -> {
            showProgress(false);
            UiUtils.showThrowableMessage(this, error, false);
        });

        showProgress(true);
        // Starts the first load of payment methods; the reply arrives on readyLiveData.
        viewModel.startPayment();
    }

    /**
     * Fills the summary from the session the tariff screen priced. The CVV, pre-authorisation,
     * third-party and entrance rows show only for sessions that need them.
     */
    private void bindSession(ParkingSessionDetails session) {
        ((TextView) findViewById(R.id.confirm_zone_name)).setText(session.getZoneName());
        ((TextView) findViewById(R.id.confirm_zone_number)).setText(session.getZoneNumber());
        ((TextView) findViewById(R.id.confirm_vehicle)).setText(session.getVehicle() != null ? session.getVehicle().getVrm() : null);
        ((TextView) findViewById(R.id.confirm_time)).setText(describeTimes(session));
        // The parcel's total shows until the price check replaces it.
        bindTotal(session);

        // Boolean.TRUE.equals treats a null flag as not required.
        boolean cvvRequired = Boolean.TRUE.equals(session.getCv2Required());
        cvvLayout.setVisibility(cvvRequired ? View.VISIBLE : View.GONE);
        findViewById(R.id.confirm_cvv_info).setVisibility(cvvRequired ? View.VISIBLE : View.GONE);
        // The pre-authorisation note shows only for stop-start charging; a null charge method
        // hides it.
        boolean stopStart = session.getChargeMethod() != null && session.getChargeMethod() == ActionType.STOPSTART.getValue();
        findViewById(R.id.pre_auth_info).setVisibility(stopStart ? View.VISIBLE : View.GONE);
        // Any discount transaction shows the third-party row, and createBookingRequest sends it on
        // too.
        findViewById(R.id.confirm_third_party).setVisibility(session.getDiscount() != null ? View.VISIBLE : View.GONE);

        List<AccessPoint> entrances = session.getProperties() != null ? session.getProperties().getEntries() : null;
        // The entrance row shows only when there are two or more entrances. With one or none,
        // selectedGarage stays null and no barrier id is sent.
        if (entrances != null && entrances.size() > 1) {
            entranceView.setVisibility(View.VISIBLE);
            entranceView.setOnClickListener(view -> chooseEntrance(entrances));
        } else {
            entranceView.setVisibility(View.GONE);
        }
    }

    private void bindTotal(ParkingSession2 session) {
        // Without costs, the total keeps whatever text it had.
        if (session.getCosts() != null) {
            totalView.setText(moneyFormatter.format(session.getCosts().getTotal()));
        }
    }

    /**
     * Turns the session's UTC ISO times into the display format. It returns only the start when
     * there is no expiry, otherwise start and expiry joined by a dash, and null when there is no
     * duration.
     */
    private String describeTimes(ParkingSession2 session) {
        if (session.getDuration() == null) {
            return null;
        }
        SimpleDateFormat utc = dateTimeHelper.getUtcIsoFormat();
        SimpleDateFormat shown = dateTimeHelper.getDateTimeFormat(this, true);
        try {
            String start = shown.format(utc.parse(session.getDuration().getUtcStart()));
            if (session.getDuration().getUtcExpiry() == null) {
                return start;
            }
            return start + " – " + shown.format(utc.parse(session.getDuration().getUtcExpiry()));
        } catch (ParseException | NullPointerException e) {
            // A missing or unparsable start or expiry time hides the time rather than failing the
            // screen.
            return null;
        }
    }

    /**
     * Picks the card CardListActivity returned, else the first usable card, and prices the booking
     * with it. Without a card the pay button stays off and the row asks for one.
     */
    private void onPaymentMethodsLoaded() {
        showProgress(false);
        PaymentCard card = null;
        List<IdHolder> methods = viewModel.getFavouriteItems();
        if (methods != null) {
            for (IdHolder method : methods) {
                if (method instanceof PaymentCard) {
                    PaymentCard candidate = (PaymentCard) method;
                    // With a card id from the card list, the card with that id is taken even if it
                    // cannot be used, and no card is taken when none matches; otherwise the first
                    // usable card wins. For example, cards A (unusable), B and C (both usable)
                    // give B when there is no id, and A when the list returned A's id.
                    if (chosenCardId != null ? chosenCardId.equals(candidate.getCardId()) : candidate.isCanUse() && card == null) {
                        card = candidate;
                    }
                }
            }
        }
        // The selection is stored even when it is null, so pay then sees no card and returns.
        viewModel.setSelectedOption(card);
        if (card == null) {
            paymentMethodView.setText(R.string.booking_confirm_no_payment_method);
            payButton.setEnabled(false);
            return;
        }
        paymentMethodView.setText(getString(R.string.booking_confirm_card, card.getCardType(), card.getCardEnd()));
        // A chosen but unusable card is shown yet leaves pay disabled; the price check still runs.
        payButton.setEnabled(card.isCanUse());
        // The payment method goes into the price check: type under setZoneId, id under setVehicleMake.
        viewModel.setZoneId(card.getType());
        viewModel.setVehicleMake(card.getCardId());
        showProgress(true);
        // The priced reply comes back on parkingSessionLiveData and reaches onPriceChecked.
        viewModel.startCheckout();
    }

    private void onPriceChecked(AdditionalRcResponse response) {
        showProgress(false);
        // A reply without a session keeps the earlier total.
        if (response.getSession() != null) {
            bindTotal(response.getSession());
        }
    }

    private void showPriceBreakdown() {
        AdditionalRcResponse priced = viewModel.getParkingSessionLiveData().getValue();
        // Prefers the priced session, so the breakdown matches the latest total, and falls back to
        // the parcel before the price check has answered.
        ParkingSession2 session = priced != null && priced.getSession() != null ? priced.getSession() : viewModel.getSessionParcelLiveData().getValue();
        PriceBreakdownBottomSheetFragment sheet = new PriceBreakdownBottomSheetFragment();
        sheet.setBreakdown(session, viewModel.getDiscountCodeLiveData().getValue());
        sheet.showNow(getSupportFragmentManager(), PriceBreakdownBottomSheetFragment.Companion.getTAG());
    }

    private void chooseEntrance(List<AccessPoint> entrances) {
        String[] names = new String[entrances.size()];
        for (int i = 0; i < entrances.size(); i++) {
            // Names and entrances share indexes, so the tapped position picks the matching
            // AccessPoint.
            names[i] = entrances.get(i).getDescription();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.booking_confirm_entrance)
                .setItems(names, (dialog, which) -> entranceSubject.onNext(entrances.get(which)))
                .show();
    }

    /**
     * Called when the user confirms the entrance in the dialog MultiGarageClickListener opens.
     */
    public void selectGarage(AccessPoint accessPoint, DialogInterface dialog, int which) {
        selectedGarage = accessPoint;
        entranceView.setText(accessPoint.getDescription());
        dialog.dismiss();
    }

    private void pay() {
        ParkingSessionDetails session = viewModel.getSessionParcelLiveData().getValue();
        PaymentCard card = viewModel.getSelectedOptionLiveData().getValue();
        String cvv = null;
        // The CVV is checked before the card, so a missing CVV shows its error even when no card
        // is selected.
        if (Boolean.TRUE.equals(session.getCv2Required())) {
            cvv = cvvEditText.getText().toString().trim();
            if (cvv.isEmpty()) {
                cvvLayout.setError(getString(R.string.booking_confirm_cvv_required));
                return;
            }
            cvvLayout.setError(null);
        }
        // With no card selected, pay returns silently; onPaymentMethodsLoaded has already disabled
        // the button and shown the missing-method text.
        if (card == null) {
            return;
        }

        AdditionalRcResponse priced = viewModel.getParkingSessionLiveData().getValue();
        // The priced session is used once the price check has answered, else the parcel; it
        // supplies the 3-D Secure flag, the ids and the start time.
        ParkingSession2 pricedSession = priced != null && priced.getSession() != null ? priced.getSession() : session;
        BookingRequest request = createBookingRequest(session, pricedSession, card);

        // The button stays off until onSessionCreated reports a failure or onPaymentError runs, so
        // a second tap cannot start another payment.
        payButton.setEnabled(false);
        showProgress(true);
        if (paymentSubscription != null) {
            paymentSubscription.unsubscribe();
        }
        // Operator and zone ids must be numeric strings, since Integer.parseInt reads them here on
        // the main thread before the flow is subscribed.
        paymentSubscription = new PaymentSessionFlow(this, verificationSdkManager, pricedSession.getThreeDSRequired(),
                Integer.parseInt(pricedSession.getOperatorId()), Integer.parseInt(pricedSession.getZoneUniqueId()),
                userIdRepository, request, cvv)
                .createPaymentObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSessionCreated, this::onPaymentError);
    }

    /**
     * The same booking the price check sent, now with the chosen card, the entrance and the
     * times of the priced session.
     */
    private BookingRequest createBookingRequest(ParkingSessionDetails session, ParkingSession2 pricedSession, PaymentCard card) {
        BookingRequest request = new BookingRequest();
        request.setVehicleId(session.getVehicle().getVehicleId());
        request.setZoneId(session.getZoneUniqueId());
        request.setCountryCode("GB");
        // The permit id is sent only when it is all digits: "123" becomes 123, and "P12" is left
        // out.
        if (session.getPermitId() != null && TextUtils.isDigitsOnly(session.getPermitId())) {
            request.setPermitId(Integer.parseInt(session.getPermitId()));
        }
        request.setAppVersion("7.37.2.0");
        request.setPhoneOs(Build.VERSION.RELEASE);
        request.setPhoneMake(Build.MANUFACTURER);
        request.setPhoneModel(Build.MODEL);
        // SMS settings are sent only when the auto-renew flag is set, and that flag becomes the
        // confirm setting; stop and reminder come from the refundable and reminder flags.
        if (session.getAutoRenew() != null) {
            SmsPreferences smsSettings = new SmsPreferences();
            smsSettings.setSmsConfirm(session.getAutoRenew());
            smsSettings.setSmsStop(session.getRefundable());
            smsSettings.setSmsReminder(session.getReminder());
            request.setSmsSettings(smsSettings);
        }
        request.setPaymentMethod(card.getType());
        request.setPaymentMethodId(card.getCardId());
        if (session.getTariffName() != null) {
            request.setBay(session.getTariffName());
        }
        String discountCode = viewModel.getDiscountCodeLiveData().getValue();
        // An empty discount code is treated as none.
        if (discountCode != null && discountCode.length() > 0) {
            request.setDiscountCode(discountCode);
        }
        if (session.getLocation() != null) {
            request.setExtendAuditlink(session.getLocation());
        }
        // Times are read as UTC and written in the device's default zone with its offset appended.
        // For example, a UTC start of 09:00:00 becomes 10:00:00 plus the offset on a device one
        // hour ahead.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat offset = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss ZZZZZ", Locale.US);
        try {
            if (pricedSession.getDuration() != null && pricedSession.getDuration().getUtcStart() != null) {
                request.setStartTime(offset.format(utc.parse(pricedSession.getDuration().getUtcStart())));
            }
        } catch (ParseException e) {
            // an unparsable time is left unset
        }
        // An active session sets timescale 4; a discount with an end time, below, sets it too.
        if (session.getActive()) {
            request.setTimescale(4);
        }
        Transaction discount = session.getDiscount();
        // The length is stated in one of three ways: a discount's end time; for the BUYTIME charge
        // method, a duration and unit taken from getSessionId and getReference; or else 0 with
        // unit Minute.
        if (discount != null && discount.getUtcEnd() != null) {
            try {
                request.setEndTime(offset.format(utc.parse(discount.getUtcEnd())));
            } catch (ParseException e) {
                // an unparsable time is left unset
            }
            request.setTimescale(4);
        } else if (session.getChargeMethod() != null && session.getChargeMethod() == ActionType.BUYTIME.getValue()) {
            request.setDuration(session.getSessionId());
            request.setUnit(session.getReference());
        } else {
            request.setDuration(0);
            request.setUnit("Minute");
        }
        // The discount is attached whenever it is present, even when it has no end time.
        if (discount != null) {
            request.setThirdPartyIntegration(discount);
        }
        // No barrier id is sent unless an entrance was confirmed through selectGarage.
        if (selectedGarage != null) {
            request.setBarrierId(selectedGarage.getId());
        }
        return request;
    }

    private void onSessionCreated(EnrolCheckResult result) {
        showProgress(false);
        // A null or false success flag, or a missing session, counts as failure. The first server
        // error, if any, is shown and pay is enabled again.
        if (result.getSuccess() == null || !result.getSuccess() || result.getSession() == null) {
            payButton.setEnabled(true);
            String message = result.getErrors() != null && !result.getErrors().isEmpty() ? result.getErrors().get(0).getErrorMessage() : null;
            UiUtils.showThrowableMessage(this, message != null ? new Throwable(message) : null, false);
            return;
        }
        ParkingSessionDetails booking = viewModel.getSessionParcelLiveData().getValue();
        // The parcel is updated in place with the created session before it is passed to
        // BookingFinishActivity.
        booking.copyFrom(result.getSession());
        Intent intent = new Intent(this, BookingFinishActivity.class);
        intent.putExtra("SessionParcel", booking);
        startActivity(intent);
        // RESULT_OK tells the caller the booking exists, while this screen hands over to
        // BookingFinishActivity.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onPaymentError(Throwable error) {
        showProgress(false);
        payButton.setEnabled(true);
        // Both 3-D Secure error types get one fixed message, and every other error goes to the
        // generic handler. The button was re-enabled above so the user can try again.
        if (error instanceof BaseThreeDsThrowable || error instanceof ThreeDsCardinalThrowable) {
            showInfoDialog(getString(R.string.booking_confirm_three_ds_failed), false);
        } else {
            UiUtils.showThrowableMessage(this, error, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the card list opened by CardListOpener: reload the methods and use the chosen card.
        if (requestCode == 3) {
            // The chosen id is kept only on RESULT_OK with a ChosenCard extra, but the methods
            // reload either way and onPaymentMethodsLoaded picks the card again.
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("ChosenCard")) {
                chosenCardId = data.getStringExtra("ChosenCard");
            }
            showProgress(true);
            viewModel.startPayment();
        }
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
    protected void onDestroy() {
        super.onDestroy();
        if (paymentSubscription != null) {
            paymentSubscription.unsubscribe();
        }
    }
}
