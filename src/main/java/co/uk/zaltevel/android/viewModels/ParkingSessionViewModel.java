/*
 * Holds the state of one parking checkout screen and runs its two network flows.
 * readSessionFromIntent must run first, because it stores the ParkingSessionDetails that
 * startPayment and startCheckout both read without a null check. startPayment loads payment
 * options through PaymentMethodsLoader, and onSessionLoaded spreads the result over separate
 * holders, setting ready last. startCheckout builds a BookingSummaryRequest from the session, the
 * chosen payment method and the discount code, then validates it. It pairs the price check with a
 * ThreeDs response and publishes the price, its first error or the thrown error. onCleared cancels
 * both flows.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import co.uk.zaltevel.android.PaymentDefaults;
import co.uk.zaltevel.android.checkout.PaymentMethodsLoader;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.payment.PriceCheckAndThreeDs;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.GooglePayUtils;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.CardType;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.OptInChoice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import app.account.model.Account;
import app.account.model.IdHolder;
import app.account.model.JobType;
import app.account.model.ParkingSessionDetails;
import app.account.model.PaymentCard;
import app.account.model.PaymentMethod;
import app.account.model.SmsPreferences;
import app.account.model.Transaction;
import app.account.request.BookingSummaryRequest;
import api.model.response.AdditionalRcResponse;
import api.model.response.ErrorDetail;
import api.model.response.GetThreeDsResponse;
import api.model.response.PaymentMethodsResponse;
import app.api.PaymentCardTask;
import app.api.ValidateRequest;
import app.googlepay.helper.PaymentsUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParkingSessionViewModel extends AndroidViewModel {
    /**
     * Each flow keeps only its latest subscription, which is cancelled before the flow restarts
     * and in onCleared.
     */
    private Subscription paymentSubscription;
    private Subscription checkoutSubscription;
    private MutableLiveData<Throwable> paymentMethodsError = new MutableLiveData<>();
    private MutableLiveData<AdditionalRcResponse> priceCheckResponse = new MutableLiveData<>();
    private MutableLiveData<ErrorDetail> priceCheckError = new MutableLiveData<>();
    private MutableLiveData<Throwable> checkoutError = new MutableLiveData<>();
    /**
     * startTime and endTime hold the session times from the intent; after a checkout, the ThreeDs
     * setup token and reference id overwrite them.
     */
    private MutableLiveData<String> startTime = new MutableLiveData<>();
    private MutableLiveData<String> endTime = new MutableLiveData<>();
    private MutableLiveData<Boolean> parkAgain = new MutableLiveData<>();
    private MutableLiveData<ParkingSessionDetails> sessionParcel = new MutableLiveData<>();
    private MutableLiveData<Boolean> ready = new MutableLiveData<>();
    private final MutableLiveData<List<IdHolder>> zalteVelPaymentMethods = new MutableLiveData<>();
    private MutableLiveData<List<PaymentCard>> paymentCards = new MutableLiveData<>();
    private MutableLiveData<List<Account>> wallets = new MutableLiveData<>();
    private MutableLiveData<List<JobType>> corporate = new MutableLiveData<>();
    private MutableLiveData<Boolean> soonestRequest = new MutableLiveData<>();
    private final MutableLiveData<List<CardType>> acceptedCardTypes = new MutableLiveData<>();
    private final MutableLiveData<PaymentMethodsResponse> paymentMethodsResponse = new MutableLiveData<>();
    private MutableLiveData<PaymentCard> selectedOption = new MutableLiveData<>();
    /**
     * setZoneId writes this holder, and startCheckout sends it as the payment method type.
     */
    private MutableLiveData<Integer> paymentMethodType = new MutableLiveData<>();
    /**
     * setVehicleMake writes this holder, and startCheckout sends it as the payment method id only
     * when paymentMethodType is also set.
     */
    private MutableLiveData<String> paymentMethodId = new MutableLiveData<>();
    private MutableLiveData<String> vehicleModel = new MutableLiveData<>();
    private MutableLiveData<String> discountCode = new MutableLiveData<>();
    private MutableLiveData<Integer> duration = new MutableLiveData<>();
    private MutableLiveData<Boolean> paymentEnabled = new MutableLiveData<>();
    private MutableLiveData<String> paymentReference = new MutableLiveData<>();
    private MutableLiveData<String> zoneName = new MutableLiveData<>();
    private MutableLiveData<String> receipt = new MutableLiveData<>();
    private MutableLiveData<Boolean> paymentMethodUsable = new MutableLiveData<>();
    private MutableLiveData<Boolean> paymentMethodUnusable = new MutableLiveData<>();
    private MutableLiveData<Boolean> canParkAgain = new MutableLiveData<>();
    private final PaymentsUtils walletHelper;
    /**
     * No time zone is set, so times are written in the device's default zone followed by a numeric
     * offset.
     */
    private final SimpleDateFormat offsetDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss ZZZZZ", Locale.US);
    private final SimpleDateFormat utcDateFormat;
    private final GooglePayUtils googlePayUtils;

    public ParkingSessionViewModel(final Application application) {
        super(application);
        // Session times carry no offset and are read as UTC; formatting the parsed time with
        // offsetDateFormat gives the same instant in local time with its offset.
        this.utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        this.utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.googlePayUtils = new GooglePayUtils();
        this.walletHelper = new PaymentsUtils();
    }

    public MutableLiveData<Boolean> getSoonestRequestLiveData() {
        return this.soonestRequest;
    }

    /**
     * methods must not be null, or isEmpty throws. Only the first ZalteVel method decides usability.
     * When the list is empty or the first entry is not a PaymentMethod, both flags are false.
     * ready is set last, so observers of ready find every other value already stored.
     */
    public void onSessionLoaded(final PaymentMethodsLoader.PaymentMethodsResult result) {
        this.acceptedCardTypes.setValue(result.getAcceptedCardTypes());
        final List<IdHolder> methods = result.getAccountPaymentMethods();
        this.zalteVelPaymentMethods.setValue(methods);
        // getPaymentMethodResponse must be non-null; its cards, wallets and corporate lists go to
        // three separate holders.
        this.paymentCards.setValue(result.getPaymentMethodResponse().getPaymentCards());
        this.wallets.setValue(result.getPaymentMethodResponse().getWallets());
        this.corporate.setValue(result.getPaymentMethodResponse().getCorporate());
        if (!methods.isEmpty() && methods.get(0) instanceof PaymentMethod) {
            final PaymentMethod paymentMethod = (PaymentMethod) methods.get(0);
            this.paymentMethodUnusable.setValue(!paymentMethod.getCanUse());
            this.paymentMethodUsable.setValue(paymentMethod.getCanUse());
        }
        else {
            this.paymentMethodUnusable.setValue(false);
            this.paymentMethodUsable.setValue(false);
        }
        this.paymentMethodsResponse.setValue(result.getPaymentMethodResponse());
        this.ready.setValue(true);
    }

    public void startPayment() {
        if (this.paymentSubscription != null) {
            this.paymentSubscription.unsubscribe();
        }
        final boolean thirdPartyPayment = RemoteConfig.getInstance().getBoolean("enable_third_party_payment");
        final Application application = this.getApplication();
        // sessionParcel must already hold a session with a vehicle, or a NullPointerException is
        // thrown before any request is made.
        final String zoneId = this.sessionParcel.getValue().getZoneUniqueId();
        final String vehicleId = this.sessionParcel.getValue().getVehicle().getVehicleId();
        // The country sent is the literal "GB".
        final PaymentCardTask task = new PaymentCardTask(application, zoneId, vehicleId, "GB");
        // A permit id must be numeric text, or Integer.valueOf throws NumberFormatException; a
        // missing permit id stays null.
        task.setPermitId((this.sessionParcel.getValue().getPermitId() != null) ? Integer.valueOf(this.sessionParcel.getValue().getPermitId()) : null);
        task.setOptIn(OptInChoice.YES_PLEASE.getValue());
        final rx.Observable paymentCardObservable = task.toObservable();
        final GooglePayUtils payUtils = this.googlePayUtils;
        final PaymentsUtils helper = this.walletHelper;
        // Results reach onSessionLoaded on the main thread, and errors go to paymentMethodsError,
        // which getErrorLiveData returns.
        this.paymentSubscription = new PaymentMethodsLoader(paymentCardObservable, thirdPartyPayment, payUtils, helper, helper.createPaymentsClient(this.getApplication(), 1))
                .getPaymentMethods().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSessionLoaded, error -> this.paymentMethodsError.setValue(error));
    }

    public void startCheckout() {
        if (this.checkoutSubscription != null) {
            this.checkoutSubscription.unsubscribe();
        }
        // This reads the session without a null check, so readSessionFromIntent must have stored
        // one.
        final ParkingSessionDetails session = this.sessionParcel.getValue();
        final Transaction discount = session.getDiscount();
        final BookingSummaryRequest bookingSummaryRequest = new BookingSummaryRequest();
        bookingSummaryRequest.setVehicleId(session.getVehicle().getVehicleId());
        bookingSummaryRequest.setZoneId(String.valueOf(session.getZoneUniqueId()));
        bookingSummaryRequest.setCountryCode("GB");
        // Unlike startPayment, a missing permit id is sent as 0 rather than null; non-numeric text
        // throws NumberFormatException.
        bookingSummaryRequest.setPermitId((session.getPermitId() != null) ? Integer.parseInt(session.getPermitId()) : 0);
        bookingSummaryRequest.setAppVersion("7.37.2.0");
        bookingSummaryRequest.setPhoneOs(Build.VERSION.RELEASE);
        bookingSummaryRequest.setPhoneMake(Build.MANUFACTURER);
        bookingSummaryRequest.setPhoneModel(Build.MODEL);
        // SMS settings are sent only when auto-renew is present; the refundable and reminder
        // values are copied as they are and may be null.
        if (session.getAutoRenew() != null) {
            final SmsPreferences smsSettings = new SmsPreferences();
            smsSettings.setSmsConfirm(session.getAutoRenew());
            smsSettings.setSmsStop(session.getRefundable());
            smsSettings.setSmsReminder(session.getReminder());
            bookingSummaryRequest.setSmsSettings(smsSettings);
        }
        // The payment method is sent only when both type and id are set; either one alone is
        // dropped.
        if (this.paymentMethodType.getValue() != null && this.paymentMethodId.getValue() != null) {
            bookingSummaryRequest.setPaymentMethodId(this.paymentMethodId.getValue());
            bookingSummaryRequest.setPaymentMethod(this.paymentMethodType.getValue().intValue());
        }
        if (session.getTariffName() != null) {
            bookingSummaryRequest.setBay(session.getTariffName());
        }
        // An empty discount code counts as no code.
        if (this.discountCode.getValue() != null && this.discountCode.getValue().length() > 0) {
            bookingSummaryRequest.setDiscountCode(this.discountCode.getValue());
        }
        try {
            // The request's start time comes from the priced session's UTC start. A parse failure
            // leaves it unset. A null value throws NullPointerException, which this catch does not
            // handle.
            bookingSummaryRequest.setStartTime(this.offsetDateFormat.format(this.utcDateFormat.parse(session.getDuration().getUtcStart())));
        }
        catch (ParseException ex) {
            // an unparsable time is left unset
        }
        if (session.getLocation() != null) {
            bookingSummaryRequest.setExtendAuditlink(session.getLocation());
        }
        if (session.getActive()) {
            bookingSummaryRequest.setTimescale(4);
        }
        // The duration is chosen in this order: the discount end time, then the buy-time values,
        // otherwise zero minutes. getChargeMethod() must be non-null when there is no usable
        // discount.
        if (discount != null && discount.getUtcEnd() != null) {
            try {
                // format accepts a Long as epoch milliseconds, so the discount's UTC end is
                // written as that instant in local time with its offset.
                bookingSummaryRequest.setEndTime(this.offsetDateFormat.format((Long) this.utcDateFormat.parse(discount.getUtcEnd()).getTime()));
            }
            catch (ParseException ex) {
                // an unparsable time is left unset
            }
            // An active session and a discount end time both give timescale 4, so either condition
            // alone is enough.
            bookingSummaryRequest.setTimescale(4);
        }
        else if (session.getChargeMethod().intValue() == ActionType.BUYTIME.getValue()) {
            // For buy-time sessions, the duration and unit are taken from getSessionId and
            // getReference as they stand.
            bookingSummaryRequest.setDuration(session.getSessionId());
            bookingSummaryRequest.setUnit(session.getReference());
        }
        else {
            // Any other charge method sends a duration of zero minutes.
            bookingSummaryRequest.setDuration(0);
            bookingSummaryRequest.setUnit("Minute");
        }
        if (discount != null) {
            // Only the five fields shown are copied into a new Transaction, and that Transaction
            // is what the request carries.
            final Transaction transaction = new Transaction();
            transaction.setProdRef(discount.getProdRef());
            transaction.setProvider(discount.getProvider());
            transaction.setMatchRef(discount.getMatchRef());
            transaction.setCost(discount.getCost());
            transaction.setRetrospective(discount.isRetrospective());
            bookingSummaryRequest.setThirdPartyIntegration(transaction);
        }
        // flatMap passes each validate response to ParkingSessionFunc and pairs it with every item
        // of the observable that call returns, using PriceCheckCombiner; unlike startPayment, no
        // subscribeOn is applied here.
        this.checkoutSubscription = new ValidateRequest(this.getApplication(), bookingSummaryRequest).toObservable()
                .flatMap(new ParkingSessionFunc(this), new PriceCheckCombiner())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    final PriceCheckAndThreeDs result = (PriceCheckAndThreeDs) response;
                    final AdditionalRcResponse priceCheck = result.getPostPriceCheckResponse();
                    final GetThreeDsResponse threeDs = result.getThreeDsResponse();
                    // A missing or failed ThreeDs response leaves startTime and endTime unchanged,
                    // and the price check is still handled.
                    if (threeDs != null && threeDs.getSuccess()) {
                        this.startTime.setValue(threeDs.getSetupToken());
                        this.endTime.setValue(threeDs.getReferenceId());
                    }
                    // A failed price check that carries no errors publishes nothing.
                    if (priceCheck.getSuccess()) {
                        if (priceCheck.getSession() != null) {
                            this.zoneName.setValue(priceCheck.getSession().getZoneName());
                        }
                        this.priceCheckResponse.setValue(priceCheck);
                    }
                    else if (priceCheck.getErrors() != null && priceCheck.getErrors().size() > 0) {
                        // Only the first error is published.
                        this.priceCheckError.setValue((ErrorDetail) priceCheck.getErrors().get(0));
                    }
                }, error -> this.checkoutError.setValue((Throwable) error));
    }

    public void setCanParkAgain(final Boolean canParkAgain) {
        this.canParkAgain.setValue(canParkAgain);
    }

    public void setPaymentReference(final String value) {
        this.paymentReference.setValue(value);
    }

    public void setPaymentEnabled(final Boolean value) {
        this.paymentEnabled.setValue(value);
    }

    public void setDiscountCode(final String value) {
        this.discountCode.setValue(value);
    }

    public void setDuration(final Integer value) {
        this.duration.setValue(value);
    }

    /**
     * Writes paymentMethodId, which getVehicleMakeLiveData returns and startCheckout sends.
     */
    public void setVehicleMake(final String value) {
        this.paymentMethodId.setValue(value);
    }

    public void setVehicleModel(final String value) {
        this.vehicleModel.setValue(value);
    }

    /**
     * Writes paymentMethodType, which getZoneIdLiveData returns and startCheckout sends.
     */
    public void setZoneId(final Integer value) {
        this.paymentMethodType.setValue(value);
    }

    public void setSelectedOption(final PaymentCard value) {
        this.selectedOption.setValue(value);
    }

    /**
     * Returns false only when reading the parcel throws, for example when the cast fails on an
     * extra of another type; a missing parcel still returns true and sets nothing else.
     */
    public Boolean readSessionFromIntent(final Intent intent) {
        // Without the extra, parkAgain is set to false rather than left unset.
        if (intent.hasExtra("ParkAgainSession")) {
            this.parkAgain.setValue(intent.getBooleanExtra("ParkAgainSession", false));
        }
        else {
            this.parkAgain.setValue(false);
        }
        try {
            this.sessionParcel.setValue((ParkingSessionDetails) intent.getParcelableExtra("SessionParcel"));
            final ParkingSessionDetails s = this.sessionParcel.getValue();
            if (s != null) {
                // Both times must be non-empty or neither is stored, so observers never receive
                // only one end of the range.
                if (!TextUtils.isEmpty(s.getStartTime()) && !TextUtils.isEmpty(s.getEndTime())) {
                    this.startTime.setValue(s.getStartTime());
                    this.endTime.setValue(s.getEndTime());
                }
                this.zoneName.setValue(s.getZoneName());
                this.receipt.setValue(s.getReceipt());
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Writes soonestRequest, the holder that getSoonestRequestLiveData returns.
     */
    public void setLoading(final Boolean value) {
        this.soonestRequest.setValue(value);
    }

    public MutableLiveData<List<CardType>> getSessionTypesLiveData() {
        return this.acceptedCardTypes;
    }

    /**
     * Returns paymentMethodUsable, which onSessionLoaded sets from the first payment method's
     * getCanUse.
     */
    public MutableLiveData<Boolean> getCanParkAgainLiveData() {
        return this.paymentMethodUsable;
    }

    /**
     * Returns null before onSessionLoaded has run. After that it keeps only PaymentMethod and
     * PaymentCard entries, in order, so a list of a PaymentMethod, another IdHolder type and a
     * PaymentCard gives two items.
     */
    public List<IdHolder> getFavouriteItems() {
        final ArrayList<IdHolder> list = new ArrayList<IdHolder>();
        if (this.zalteVelPaymentMethods.getValue() == null) {
            return null;
        }
        for (final IdHolder method : this.zalteVelPaymentMethods.getValue()) {
            if (method instanceof PaymentMethod || method instanceof PaymentCard) {
                list.add(method);
            }
        }
        return list;
    }

    /**
     * Returns the corporate job type list from the payment methods response.
     */
    public MutableLiveData<List<JobType>> getPaymentMethodsLiveData() {
        return this.corporate;
    }

    public MutableLiveData<String> getPaymentReferenceLiveData() {
        return this.paymentReference;
    }

    public MutableLiveData<String> getDiscountCodeLiveData() {
        return this.discountCode;
    }

    public MutableLiveData<Integer> getDurationLiveData() {
        return this.duration;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return this.paymentMethodsError;
    }

    public MutableLiveData<String> getZoneNameLiveData() {
        return this.zoneName;
    }

    /**
     * Returns the receipt read from the intent.
     */
    public MutableLiveData<String> getCurrencyLiveData() {
        return this.receipt;
    }

    public MutableLiveData<ParkingSessionDetails> getSessionParcelLiveData() {
        return this.sessionParcel;
    }

    /**
     * Returns the payment cards from the payment methods response.
     */
    public MutableLiveData<List<PaymentCard>> getVehicleListLiveData() {
        return this.paymentCards;
    }

    public MutableLiveData<String> getVehicleMakeLiveData() {
        return this.paymentMethodId;
    }

    public MutableLiveData<String> getVehicleModelLiveData() {
        return this.vehicleModel;
    }

    public MutableLiveData<Integer> getZoneIdLiveData() {
        return this.paymentMethodType;
    }

    /**
     * Returns the whole payment methods response, which is stored just before ready.
     */
    public MutableLiveData<PaymentMethodsResponse> getSessionStatusLiveData() {
        return this.paymentMethodsResponse;
    }

    /**
     * Returns the successful price check responses from startCheckout.
     */
    public MutableLiveData<AdditionalRcResponse> getParkingSessionLiveData() {
        return this.priceCheckResponse;
    }

    /**
     * Returns the first error of a failed price check.
     */
    public MutableLiveData<ErrorDetail> getTicketLiveData() {
        return this.priceCheckError;
    }

    public MutableLiveData<Throwable> getCheckoutErrorLiveData() {
        return this.checkoutError;
    }

    public MutableLiveData<PaymentCard> getSelectedOptionLiveData() {
        return this.selectedOption;
    }

    /**
     * Returns paymentMethodUnusable, the negated getCanUse flag from onSessionLoaded.
     */
    public MutableLiveData<Boolean> getPaymentEnabledLiveData() {
        return this.paymentMethodUnusable;
    }

    /**
     * Returns startTime, which holds either the intent's start time or the ThreeDs setup token.
     */
    public MutableLiveData<String> getSessionIdLiveData() {
        return this.startTime;
    }

    /**
     * Returns the wallets list from the payment methods response.
     */
    public MutableLiveData<List<Account>> getOptionsLiveData() {
        return this.wallets;
    }

    public MutableLiveData<Boolean> getParkAgainLiveData() {
        return this.parkAgain;
    }

    public MutableLiveData<Boolean> getReadyLiveData() {
        return this.ready;
    }

    @Override
    protected void onCleared() {
        if (this.paymentSubscription != null) {
            this.paymentSubscription.unsubscribe();
        }
        if (this.checkoutSubscription != null) {
            this.checkoutSubscription.unsubscribe();
        }
        super.onCleared();
    }

    static class PriceCheckCombiner implements rx.functions.Func2 {
        @Override
        public Object call(final Object priceCheck, final Object threeDs) {
            // Serves as flatMap's result selector: the first argument is the validate response and
            // the second is the ThreeDs response. Arguments of any other type throw
            // ClassCastException.
            return new PriceCheckAndThreeDs((AdditionalRcResponse) priceCheck, (GetThreeDsResponse) threeDs);
        }
    }
}
