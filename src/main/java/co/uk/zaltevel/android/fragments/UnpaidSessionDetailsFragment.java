/*
 * Shows one unpaid parking session from the fragment arguments and takes payment for it, either
 * with a saved card plus CV2 or with Google Pay. onActivityCreated binds the session, configures
 * the Google Pay request and loads the account's payment methods. refreshCardSelection then picks
 * a starting card or Google Pay mode, and the selector and add-card bottom sheets change that
 * choice through the shared selectedCard, googlePaySelected and cards fields. Card payments run
 * from onPayClick through tokeniseCard into either a 3DS PaymentFlow or a direct request, while
 * Google Pay returns through onActivityResult to payWithGooglePay. Each outcome ends in
 * paymentSubject or handlePaymentError, and the host learns of progress only through three
 * PublishSubject signals.
 */
package co.uk.zaltevel.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.uk.zaltevel.android.PaymentDefaults;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.checkout.PaymentFlow;
import co.uk.zaltevel.android.checkout.PaymentMethodsLoader;
import co.uk.zaltevel.android.dialogs.AddCardBottomDialog;
import co.uk.zaltevel.android.dialogs.SelectCardBottomSheet;
import co.uk.zaltevel.android.dialogs.ThreeDsErrorDialog;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.model.DisplayMode;
import co.uk.zaltevel.android.model.PaymentMethod;
import co.uk.zaltevel.android.pojos.GooglePayAcceptability;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.CardExpiryValidator;
import co.uk.zaltevel.android.utils.CardUtils;
import co.uk.zaltevel.android.utils.GooglePayUtils;
import co.uk.zaltevel.android.utils.LinkHelper;
import co.uk.zaltevel.android.utils.MoneyFormatter;
import co.uk.zaltevel.android.utils.ParkingIdFormatter;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.UserIdRepository;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.utils.permission.VerificationSdkManager;
import co.uk.zaltevel.android.widgets.RefundSessionCardView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.CardType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.account.model.IdHolder;
import app.account.model.ParkingSession2;
import app.account.model.PaymentCard;
import app.account.model.Vehicle;
import app.account.request.PaymentRequest;
import api.model.response.BaseResponse;
import api.model.response.EnrolCheckOutcome;
import api.model.response.CreatePaymentResponse;
import api.model.response.ErrorDetail;
import api.model.response.PaymentMethodsResponse;
import app.api.ChangePasswordRequest;
import app.api.PaymentCardTask;
import app.googlepay.helper.GooglePayRequestBuilder;
import app.googlepay.helper.PaymentsUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subjects.PublishSubject;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

/**
 * The host reacts through getMyCardsSignal, getLoadingSignal and getPaymentSignal. These are
 * PublishSubjects, which do not replay, so a host that subscribes after onActivityCreated can miss
 * the first loading emission.
 */
public class UnpaidSessionDetailsFragment extends Fragment {
    public static final int NO_REQUEST_CODE = 0;

    /**
     * The only value ever emitted is null, since the type is Void; subscribers react to the event
     * itself.
     */
    private PublishSubject<Void> myCardsSubject = PublishSubject.create();
    /**
     * Carries true while a payment-method load or payment runs and false when it ends; every
     * change goes through setLoading.
     */
    private PublishSubject<Boolean> loadingSubject = PublishSubject.create();
    /**
     * Emits the session returned by a successful Google Pay or card payment.
     */
    private PublishSubject<ParkingSession2> paymentSubject = PublishSubject.create();
    private AppPreferences preferencesManager;
    private GooglePayUtils acceptabilityChecker;
    private PaymentsUtils walletClientFactory;
    private ParkingIdFormatter parkingIdFormatter;
    private PaymentsClient walletClient;
    private GooglePayRequestBuilder cyberSourceClient;
    /**
     * Full list from the loader, which can mix PaymentCard entries with a PaymentMethod entry for
     * Google Pay; it is handed as-is to the card selector sheet.
     */
    private List<IdHolder> paymentMethods;
    /**
     * Holds only the PaymentCard entries. It stays null until the first load succeeds and is
     * replaced by handleCardLoadResult after a card is added; its size drives the three-card limit
     * in showAddCardDialog.
     */
    private List<PaymentCard> cards;
    private Button payButton;
    private SelectCardBottomSheet cardSelectorDialog;
    private AddCardBottomDialog addCardDialog;
    private View cardSelectorLayout;
    /**
     * Card shown in the selector row. It is null when nothing has been chosen or no card matched,
     * and in that case the CV2 field is hidden.
     */
    private PaymentCard selectedCard;
    private ImageView cardIcon;
    private TextView cardNumberText;

    /**
     * Set from the first loaded payment method; decides whether the selector sheet offers Google
     * Pay when that sheet is first created.
     */
    private boolean showGooglePayOption = false;
    /**
     * True while Google Pay is the chosen method. It is pushed into the selector sheet on each
     * open and cleared whenever a card is shown.
     */
    private boolean googlePaySelected = false;
    private RefundSessionCardView sessionCard;
    private TextInputLayout cv2Layout;
    private CardView addCardLayout;
    private TextView cardError, addCardError;
    private View addCardButton;
    private View googlePayButton;
    private CompositeEventTracker analytics;
    /**
     * Set by onPayClick for each card payment attempt; logThreeDsEvent records only while it is
     * true.
     */
    private boolean threeDsInProgress;
    private ParkingSession2 session;
    private LinkHelper callHelper;
    private VerificationSdkManager paymentHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpaid_session_details, container, false);

        sessionCard = view.findViewById(R.id.sessionDetails);
        analytics = CompositeEventTracker.getInstance(getContext());
        callHelper = new LinkHelper();
        preferencesManager = new AppPreferences(getActivity());
        walletClientFactory = new PaymentsUtils();
        acceptabilityChecker = new GooglePayUtils();
        parkingIdFormatter = new ParkingIdFormatter();

        cardSelectorLayout = view.findViewById(R.id.cardSelectorLayout);
        cv2Layout = view.findViewById(R.id.cv2Layout);

        EditText cv2View = (TextInputEditText) view.findViewById(R.id.cv2EditText);
        // Masks the typed CV2 like a password; the letter spacing widens the gap between the
        // masked characters.
        cv2View.setTransformationMethod(new PasswordTransformationMethod());
        cv2View.setLetterSpacing(0.15f);

        addCardLayout = view.findViewById(R.id.cardPaymentAddLayout);
        addCardButton = view.findViewById(R.id.cardPaymentAddButton);
        addCardButton.setOnClickListener(btn -> showAddCardDialog());

        ViewGroup selectedCard = view.findViewById(R.id.cardPaymentSelector);
        selectedCard.setOnClickListener(this::onCardSelectorClick);
        cardNumberText = selectedCard.findViewById(R.id.cardPaymentCardNumber);
        cardIcon = selectedCard.findViewById(R.id.cardPaymentSelectorIcon);

        Button myCards = view.findViewById(R.id.myCardsButton);
        myCards.setOnClickListener(view1 -> myCardsSubject.onNext(null));

        googlePayButton = view.findViewById(R.id.google_pay_button);

        cardError = view.findViewById(R.id.paymentCardError);
        addCardError = view.findViewById(R.id.cardPaymentAddError);
        payButton = view.findViewById(R.id.payButton);
        payButton.setOnClickListener(this::onPayClick);
        // Builds the request JSON from the builder configured in onActivityCreated and passes the
        // task to AutoResolveHelper. The result is matched in onActivityResult by the same request
        // code, 5.
        googlePayButton.setOnClickListener(btn -> {
            PaymentDataRequest request = PaymentDataRequest.fromJson(cyberSourceClient.build().toString());
            AutoResolveHelper.resolveTask(walletClient.loadPaymentData(request), getActivity(), 5);
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs once the views exist, so the session can be bound into them and the payment clients
        // built before any payment button is used.
        super.onActivityCreated(savedInstanceState);

        paymentHelper = new VerificationSdkManager();
        walletClient = walletClientFactory.createPaymentsClient(getActivity(), 1);

        cyberSourceClient = new GooglePayRequestBuilder("cybersource");
        cyberSourceClient.setConfig(PaymentDefaults.defaultCryptogramType);

        // Everything below needs the "SESSION" parcelable; when there are no arguments the screen
        // stays unbound and no payment methods are loaded.
        Bundle extras = getArguments();
        if (extras != null) {
            session = (ParkingSession2) extras.getParcelable("SESSION");
            if (sessionCard != null) {
                sessionCard.bindSession(session);
            }
            if (payButton != null && session != null) {
                MoneyFormatter factory = new MoneyFormatter();
                String format = factory.format(session.getCosts().getTotal());
                // The formatted total fills the placeholder of bad_debt_pay_x, so the pay button
                // shows the amount owed.
                payButton.setText(getString(R.string.bad_debt_pay_x, format));

                cyberSourceClient.setMerchantName("Example Parking");

                // Skipped when the total is null, which leaves the builder's transaction info
                // unset.
                if (session.getCosts().getTotal() != null) {
                    cyberSourceClient.setTransactionInfo(session.getCosts().getTotal(), "GB", "GBP", session.isPreAuth());
                }
            }

            // The verification SDK is initialised only for sessions that need 3DS; onPayClick
            // reads the same flag to choose PaymentFlow.
            if (session.getThreeDSRequired()) {
                paymentHelper.init(getActivity());
            }

            // Loading stays on until refreshCardSelection turns it off, on either the success or
            // the error path.
            setLoading(true);

            Context context = getContext();
            String zoneId = session.getZoneUniqueId();
            // The payment-method lookup is scoped to the session's zone and its first vehicle.
            String vehicleId = session.getVehicles().get(0).getVehicleId();
            Objects.requireNonNull(PaymentDefaults.helper);
            Observable getMethods = new PaymentCardTask(context, zoneId, vehicleId, "GB").execute();
            // Remote flag handed to the loader. Even with it on, Google Pay is shown only when the
            // loader's first entry is a usable PaymentMethod.
            boolean enableGooglepaySetting = RemoteConfig.getInstance().getBoolean("enable_third_party_payment");
            new PaymentMethodsLoader(getMethods, enableGooglepaySetting, acceptabilityChecker, walletClientFactory, walletClient)
                    .getPaymentMethods()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(given -> {
                        paymentMethods = given.getAccountPaymentMethods();
                        cards = new ArrayList<>();
                        // Keeps only the saved cards here; the Google Pay entry stays in
                        // paymentMethods for the selector sheet.
                        for (IdHolder method : paymentMethods) {
                            if (method instanceof PaymentCard) {
                                cards.add((PaymentCard) method);
                            }
                        }

                        // For example, a list that starts with a PaymentCard, or with a
                        // PaymentMethod whose getCanUse is false, hides Google Pay.
                        showGooglePayOption =
                                paymentMethods.get(0) instanceof app.account.model.PaymentMethod && ((app.account.model.PaymentMethod) paymentMethods.get(0)).getCanUse();

                        if (showGooglePayOption) {
                            // if Google Pay is enabled, prepare to accept it
                            GooglePayAcceptability acceptability =
                                    acceptabilityChecker.getGooglePayAcceptability(given.getPaymentMethodResponse());

                            // Allowed networks and the gateway merchant id both come from the same
                            // payment-method response, so the wallet request matches what the
                            // account accepts.
                            cyberSourceClient.setAllowedCardNetworks(acceptability.getPaymentCardArray());

                            cyberSourceClient.setGatewayMerchantId(given.getPaymentMethodResponse().getPsPaccount());
                        }
                        refreshCardSelection(showGooglePayOption);
                    }, error -> {
                        // On a load failure cards is still null, so the screen falls back to the
                        // add-card panel and opens the add-card dialog.
                        refreshCardSelection(false);
                    });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5, the one used by the Google Pay button, is handled here; other codes
        // go only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 5) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    PaymentData paymentData =
                            PaymentData.getFromIntent(data);

                    if (paymentData == null) {
                        handlePaymentError("GooglePay", null, new Throwable("Google Pay Payment data in onActivityResult " +
                                "was null"), true);

                        return;
                    }
                    // Get payment info from the payment data
                    String paymentInfo = paymentData.toJson();

                    if (paymentInfo == null) {
                        handlePaymentError("GooglePay", null, new Throwable("Google Pay Payment info in onActivityResult " +
                                "was null"), true);

                        return;

                    }
                    try {
                        JSONObject paymentJson = new JSONObject(paymentInfo);
                        // Reads paymentMethodData.tokenizationData.token from the Google Pay JSON.
                        // A missing key throws JSONException and is reported the same way as a
                        // parse failure.
                        String token =
                                paymentJson.getJSONObject("paymentMethodData").getJSONObject("tokenizationData").getString("token");
                        payWithGooglePay(token);

                    } catch (JSONException e) {
                        handlePaymentError("GooglePay", null, new Throwable("Unexpected exception trying to parse Google Pay" +
                                " JSON data"), true);
                    }

                    break;
                // Result code 1 carries a Status in the intent. Its message and code are folded
                // into the logged error text, falling back to an empty message and -1 when no
                // Status is present.
                case 1:
                    String statusMsg = "";
                    int statusCode = -1;
                    Status status = AutoResolveHelper.getStatusFromIntent(data);

                    if (status != null) {
                        statusMsg = status.getStatusMessage();
                        statusCode = status.getStatusCode();
                    }
                    final String errMsg = "Google Pay returned error msg:" + statusMsg + "-" + statusCode;

                    handlePaymentError("GooglePay", null, new Throwable(errMsg), true);

                    break;
                // Any other result, such as the user cancelling, leaves the screen as it was and
                // logs nothing.
                default:
                    // Do nothing.
            }
        }
    }

    /**
     * Posts the Google Pay token to the session's audit link. It returns early when detached
     * because the request needs the application context. On success it turns loading off, emits
     * the paid session and logs the success. A failed response or an error goes to
     * handlePaymentError with a dialog, and that call also turns loading off.
     */
    private void payWithGooglePay(String token) {
        if (getActivity() == null) {
            return;
        }
        setLoading(true);

        PaymentRequest request = new PaymentRequest();

        request.setPaymentMethod(PaymentMethod.GOOGLE_PAY.getValue());
        request.setPaymentMethodToken(token);

        String prebookLink = session.getAuditLink();

        new ChangePasswordRequest(getActivity().getApplicationContext(), prebookLink, request).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(given -> {
                    if (given.isSuccess()) {
                        setLoading(false);
                        paymentSubject.onNext(given.getSession());
                        logPaymentEvent(true, "GooglePay", null);
                        logUnpaidPaymentEvent(true, null, null, null);
                    } else {
                        handlePaymentError("GooglePay", given, null, true);
                    }
                }, error -> {
                    handlePaymentError("GooglePay", null, error, true);
                });
    }

    public PublishSubject<Void> getMyCardsSignal() {
        return myCardsSubject;
    }

    public PublishSubject<Boolean> getLoadingSignal() {
        return this.loadingSubject;
    }

    public PublishSubject<ParkingSession2> getPaymentSignal() {
        return paymentSubject;
    }

    /**
     * Builds the selector sheet once, so whether it offers Google Pay is fixed by
     * showGooglePayOption at the first tap; later taps reuse it and only refresh which item is
     * marked.
     */
    public void onCardSelectorClick(View view) {
        if (cardSelectorDialog == null) {
            DisplayMode mode = showGooglePayOption ? DisplayMode.SHOW : DisplayMode.DO_NOT_SHOW;

            cardSelectorDialog = new SelectCardBottomSheet(mode, paymentMethods);
        }

        // Syncs the sheet with the current choice before it is shown.
        cardSelectorDialog.setSelectAll(googlePaySelected);
        cardSelectorDialog.setSelectedCard(selectedCard);

        // Prevents showing the same sheet instance a second time when it is already added.
        if (!cardSelectorDialog.isAdded()) {
            cardSelectorDialog.show(getChildFragmentManager(), SelectCardBottomSheet.class.getSimpleName());
        }

        // hasObservers guards keep repeated taps from adding duplicate subscriptions, so each
        // selection, add request or result is handled once.
        if (!cardSelectorDialog.getCardSelectedSignal().hasObservers()) {
            cardSelectorDialog.getCardSelectedSignal().subscribe(given -> {
                showSelectedCard(given);
            });
        }

        if (!cardSelectorDialog.getAddCardSignal().hasObservers()) {
            cardSelectorDialog.getAddCardSignal().subscribe(btn -> showAddCardDialog());
        }

        if (!cardSelectorDialog.getResultSignal().hasObservers()) {
            cardSelectorDialog.getResultSignal().subscribe(this::setGooglePayMode);
        }
    }

    /**
     * Makes card the current choice and always leaves Google Pay mode. A null card, as happens
     * when handleCardLoadResult finds no matching id, hides both the CV2 field and the icon.
     */
    private void showSelectedCard(PaymentCard card) {
        selectedCard = card;

        cardNumberText.setText(new CardUtils().formatCardLabel(cardNumberText.getContext(), selectedCard));
        cardError.setVisibility(View.GONE);

        if (card != null) {
            cv2Layout.setVisibility(View.VISIBLE);
        } else {
            cv2Layout.setVisibility(View.GONE);
        }

        int res = 0;
        if (card != null && !TextUtils.isEmpty(card.getCardType())) {
            CardType type = CardType.getCardType(card.getCardType());

            // Any card with a non-empty type gets at least the generic icon; res stays 0 only for
            // a null card or an empty type.
            res = R.drawable.card_generic_small;

            if (type != null) {
                // Cases follow the declaration order of CardType
                switch (type.ordinal()) {
                    case 0:
                        res = R.drawable.card_visa;
                        break;
                    case 1:
                        res = R.drawable.card_electron;
                        break;
                    case 2:
                        res = R.drawable.card_mastercard;
                        break;
                    case 3:
                        res = R.drawable.card_maestro;
                        break;
                    case 4:
                        res = R.drawable.card_ncp;
                        break;
                    case 5:
                        res = R.drawable.card_amex;
                        break;
                    case 6:
                        res = R.drawable.card_discover;
                        break;
                    default:
                        break;
                }
            }
        }

        // A value of 0 means no icon. INVISIBLE keeps the icon's space, so the label does not
        // shift.
        if (res != 0) {
            cardIcon.setImageResource(res);
            cardIcon.setVisibility(View.VISIBLE);
        } else {
            cardIcon.setVisibility(View.INVISIBLE);
        }

        googlePaySelected = false;
        googlePayButton.setVisibility(View.GONE);
        payButton.setVisibility(View.VISIBLE);
    }

    private void showAddCardDialog() {
        // At three or more saved cards only a toast is shown; for example, size 3 blocks the
        // dialog and size 2 allows it. A null list, meaning not yet loaded or failed, counts as
        // room.
        if (cards != null && cards.size() >= 3) {
            Toast.makeText(getContext(), getString(R.string.message_card_max), Toast.LENGTH_SHORT).show();
        } else {
            if (addCardDialog == null) {
                addCardDialog = new AddCardBottomDialog();
            }

            if (!addCardDialog.isAdded()) {
                addCardDialog.show(getChildFragmentManager(), AddCardBottomDialog.Companion.getTAG());
            }

            if (!addCardDialog.getCardSavedSubject().hasObservers()) {
                // Receives the new card's id. The card list is reloaded without the zone or
                // vehicle used in the first load, and handleCardLoadResult then selects the card
                // with that id.
                addCardDialog.getCardSavedSubject().subscribe(id -> {
                    UiUtils.showSnackbar(getView().findViewById(R.id.root_layout), getString(R.string.message_card_added),
                            Snackbar.LENGTH_SHORT, getView().findViewById(R.id.bottomBar));
                    setLoading(true);

                    Context context = getContext();
                    Objects.requireNonNull(PaymentDefaults.helper);

                    new PaymentCardTask(context, "GB")
                            .execute()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> handleCardLoadResult(id, (PaymentMethodsResponse) response), error -> {
                                // A reload failure turns loading off and shows the error, but
                                // leaves the previous cards and selection unchanged.
                                setLoading(false);
                                UiUtils.showThrowableMessage(getActivity(), error, false);
                            });
                });
            }
        }
    }

    /**
     * Does nothing when detached or when the activity is finishing, because the dialog needs a
     * live activity.
     */
    private void showErrorDialog(String text, boolean finishActivityOnDismiss) {
        String title = getString(R.string.info);
        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            UiUtils.showDialog(activity, title, text, finishActivityOnDismiss);
        }
    }

    /**
     * With show true, the selector row switches to the Google Pay icon and label and the pay
     * buttons swap. With false, only the buttons swap back and the current label and icon stay.
     * The CV2 field and the add-card panel are hidden in both cases.
     */
    private void setGooglePayMode(boolean show) {
        cardSelectorLayout.setVisibility(View.VISIBLE);
        addCardLayout.setVisibility(View.GONE);

        googlePaySelected = show;

        cv2Layout.setVisibility(View.GONE);
        googlePayButton.setVisibility(show ? View.VISIBLE : View.GONE);
        payButton.setVisibility(show ? View.GONE : View.VISIBLE);

        if (show) {
            cardIcon.setImageResource(R.drawable.ic_google_pay_mark);
            cardNumberText.setText(getString(R.string.googlepay_button_content_description));
        }
    }

    /**
     * Runs after the first load and checks its cases in order. Google Pay with no cards goes
     * straight to Google Pay mode. With no cards and no Google Pay, the add-card panel shows, pay
     * is disabled and the add dialog opens. Otherwise a starting card is chosen. When detached or
     * finishing, nothing runs and loading stays on.
     */
    private void refreshCardSelection(boolean showGooglePayOption) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            setLoading(false);
            if (showGooglePayOption) {
                if (cards == null || cards.isEmpty()) {
                    setGooglePayMode(true);
                    return;
                }
            }

            if (cards == null || cards.isEmpty()) {
                addCardLayout.setVisibility(View.VISIBLE);
                cardSelectorLayout.setVisibility(View.GONE);
                payButton.setEnabled(false);
                showAddCardDialog();
            } else {
                cardSelectorLayout.setVisibility(View.VISIBLE);

                // Prefer the stored default card, else the first usable one
                List<PaymentCard> cardList = cards;
                String defaultCardToken = preferencesManager.getSavedPaymentMethodId();
                PaymentCard defaultCard = null;

                if (cardList != null && !cardList.isEmpty()) {
                    // Only cards with a valid expiry count. A usable card whose id equals the
                    // saved one wins at once; otherwise the first usable card is kept. For
                    // example, with [A expired, B usable, C usable and saved], B is held first and
                    // then replaced by C.
                    for (PaymentCard card : cardList) {
                        CardExpiryValidator cardExpiryValidator = new CardExpiryValidator(card.getCardExpiry(), '-');

                        if (cardExpiryValidator.isValid()) {
                            if (card.getCardId() != null && card.getCardId().equals(defaultCardToken) && card.isCanUse()) {
                                defaultCard = card;
                                break;
                            }

                            if (defaultCard == null && card.isCanUse()) {
                                defaultCard = card;
                            }
                        }
                    }
                }

                // If no card passes, the first card is shown anyway, so onPayClick's expiry check
                // is what stops an expired one.
                showSelectedCard(defaultCard == null ? cards.get(0) : defaultCard);
            }
        }
    }

    /**
     * All loading changes go only through the signal; the fragment draws no progress view of its
     * own.
     */
    private void setLoading(boolean loading) {
        loadingSubject.onNext(loading);
    }

    /**
     * Every check below runs and can set cancel. The last failing check sets focusView, so card
     * errors take focus over CV2 errors.
     */
    public void onPayClick(View v) {
        View focusView = null;
        String cv2 = "";

        if (cv2Layout.getEditText() != null) {
            cv2 = cv2Layout.getEditText().getText().toString();
        }

        boolean cancel = false;

        // For example, "" gives the required error, "12" and "12a" give the invalid error, and
        // "123" passes. Only a lower length bound is checked here.
        if (TextUtils.isEmpty(cv2)) {
            cv2Layout.setError(getString(R.string.error_field_required));
            focusView = cv2Layout.getEditText();
            cancel = true;
        } else if (cv2.length() < 3) {
            cv2Layout.setError(getString(R.string.confirm_booking_cv2_invalid));
            focusView = cv2Layout.getEditText();
            cancel = true;
        } else {
            try {
                Integer.parseInt(cv2);
            } catch (NumberFormatException e) {
                cv2Layout.setError(getString(R.string.confirm_booking_cv2_invalid));
                focusView = cv2Layout.getEditText();
                cancel = true;
            }
        }

        // These checks depend on the session's stored payment method and are skipped when it is
        // null. A null type always cancels, and it flags the add-card button when there are no
        // cards. A card type needs a selected card whose expiry is not in the past.
        if (session.getPaymentMethod() != null) {
            if (session.getPaymentMethod().getType() == null) {
                if (cards == null || cards.isEmpty()) {
                    addCardButton.setBackground(getResources().getDrawable(R.drawable.dropdown_add_white_error, null));

                    addCardError.setText(R.string.booking_add_new_card_required);
                    addCardError.setVisibility(View.VISIBLE);
                    focusView = addCardError;
                }
                cancel = true;
            } else if (session.getPaymentMethod().getType().equals(PaymentMethod.PAYMENT_CARD.getValue())) {
                if (selectedCard == null) {
                    cancel = true;
                    cardError.setText(getString(R.string.error_field_required));
                    cardError.setVisibility(View.VISIBLE);
                    focusView = cardError;
                } else {
                    CardExpiryValidator cardExpiryValidator = new CardExpiryValidator(selectedCard.getCardExpiry(), '-');

                    // Only the past-expiry error blocks payment; other validator results let it go
                    // ahead.
                    if (cardExpiryValidator.getErrorResId() == R.string.card_expiry_in_the_past) {
                        cancel = true;
                        cardError.setText(getString(R.string.bad_debt_card_has_expired));
                        cardError.setVisibility(View.VISIBLE);
                        focusView = cardError;
                    }
                }
            }
        }

        CardPaymentParams params = null;

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            params = new CardPaymentParams();
            params.cardToken = selectedCard.getCardId();
            params.useCv2 = true;
            params.cv2 = cv2;
        }
        // params is reassigned above, so the lambdas below use this effectively final copy.
        CardPaymentParams finalParams = params;

        if (finalParams != null) {
            FragmentActivity activity = getActivity();

            if (activity != null) {
                setLoading(true);
                Observable<EnrolCheckOutcome> observable;

                // Both paths start by tokenising, and the response supplies the token sent as CV2.
                // 3DS sessions continue into PaymentFlow with the SDK set up in onActivityCreated;
                // the others post directly through createExistingCardPayment.
                if (session.getThreeDSRequired()) {
                    threeDsInProgress = true;

                    observable = tokeniseCard(activity, params)
                            .flatMap(response -> {
                                PaymentRequest paymentRequest = new PaymentRequest();

                                paymentRequest.setPaymentMethodId(finalParams.cardToken);
                                paymentRequest.setPaymentMethod(PaymentMethod.PAYMENT_CARD.getValue());

                                if (finalParams.useCv2) {
                                    // Unlike createExistingCardPayment, this path tolerates a null
                                    // response and simply leaves CV2 unset.
                                    if (response != null) {
                                        paymentRequest.setCv2(response.getCreateResult().getData().getToken());
                                    }
                                }

                                return new PaymentFlow(getActivity(), paymentHelper, paymentRequest, session.getOperatorId(),
                                        session.getZoneUniqueId(),
                                        session.getAuditLink()).startPayment();
                            });

                } else {
                    threeDsInProgress = false;

                    observable = tokeniseCard(activity, params)
                            .flatMap(response -> createExistingCardPayment(finalParams, response));
                }

                // Both paths share this result handling. The 3DS success event is recorded only
                // when threeDsInProgress was set for this attempt.
                observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            setLoading(false);

                            if (response.isSuccess()) {
                                paymentSubject.onNext(response.getSession());
                                logPaymentEvent(true, "ExistingCard", null);
                                logUnpaidPaymentEvent(true, "ExistingCard", null, null);
                                logThreeDsEvent(true, null);
                            } else {
                                handlePaymentError("ExistingCard", response, null, true);
                            }
                        }, error -> {
                            // A thrown error is logged without the generic dialog. When attached,
                            // ThreeDsErrorDialog is shown instead, carrying the error and a dial
                            // intent built from a fixed number.
                            handlePaymentError("ExistingCard", null, error, false);

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                setLoading(false);

                                // Show the error with an option to pay over the phone
                                FragmentActivity dialogActivity = getActivity();
                                // Throws before the dialog is built if PaymentDefaults.helper is
                                // null.
                                Objects.requireNonNull(PaymentDefaults.helper);
                                Intent callIntent = callHelper.buildDialIntent("01632 960000");
                                new ThreeDsErrorDialog(dialogActivity, callIntent, error).show();
                            }
                        });
            }
        }
    }

    /**
     * Records the pay_off_unpaid event with the session's identifiers; the failure reason is added
     * only when success is false.
     */
    private void logPaymentEvent(boolean success, String paymentType, String failureReason) {
        EventPropertiesBuilder propertiesBuilder =
                new EventPropertiesBuilder();

        propertiesBuilder.putString("Parking ID", parkingIdFormatter.format(session.getAuditLink()));
        propertiesBuilder.putString("Outcome", success ? "Success" : "Failure");
        propertiesBuilder.putString("Payment type", paymentType);
        propertiesBuilder.putString("Operator ID", session.getOperatorId());
        propertiesBuilder.putString("Zone number", session.getZoneNumber());

        if (!success) {
            propertiesBuilder.putString("Failure reason",
                    failureReason);
        }

        analytics.track("pay_off_unpaid", propertiesBuilder.getParams());
    }

    /**
     * Logs only when the current attempt went through 3DS. Success and failure share the event
     * name and differ in the Outcome property.
     */
    private void logThreeDsEvent(boolean success, String failureReason) {
        if (threeDsInProgress) {
            CompositeEventTracker analytics = CompositeEventTracker.getInstance(getActivity());
            EventPropertiesBuilder propertiesBuilder =
                    new EventPropertiesBuilder();

            propertiesBuilder.putString("Outcome", success ? "Success" : "Failure");
            propertiesBuilder.putString("Session type", "Start stop");
            propertiesBuilder.putString("Failure reason", failureReason);

            analytics.track("three_ds_interaction", propertiesBuilder.getParams());
        }
    }

    /**
     * The outcome picks the event name. Only the first error detail is attached, and the exception
     * message is added whenever a throwable is given.
     */
    private void logUnpaidPaymentEvent(boolean success, String paymentMethod,
                                       List<ErrorDetail> errorDetails,
                                       Throwable throwable) {
        String event;

        if (success) {
            event = "unpaid_sessions_payment_success";
        } else {
            event = "unpaid_sessions_payment_failed";
        }

        EventPropertiesBuilder propertiesBuilder = new EventPropertiesBuilder();

        if (paymentMethod != null) {
            propertiesBuilder.putString("payment_method", paymentMethod);
        }
        if (errorDetails != null && !errorDetails.isEmpty()) {
            propertiesBuilder.putError(errorDetails.get(0));

        }
        if (throwable != null) {
            propertiesBuilder.putString("exception", throwable.getMessage());
        }

        analytics.track(event, propertiesBuilder.getParams());
    }

    private void handlePaymentError(String paymentType,
                                    BaseResponse response,
                                    Throwable throwable, boolean showErrorDialog) {
        String errorLabel = UiUtils.extractApiErrorMessage(throwable);

        if (errorLabel == null && throwable != null) {
            errorLabel = throwable.getMessage();
        }

        if (response != null && response.getErrors() != null && response.getErrors().size() > 0) {
            errorLabel = response.getErrors().get(0).getErrorMessage();
        }

        if (TextUtils.isEmpty(errorLabel)) {
            errorLabel = UiUtils.getGenericErrorMessage(getContext());
        }

        // Log event
        logPaymentEvent(false, paymentType, errorLabel);
        if (response != null) {
            logUnpaidPaymentEvent(false, paymentType, response.getErrors(), throwable);
        } else {
            logUnpaidPaymentEvent(false, paymentType, null, throwable);
        }
        // Every failure is logged to all three analytics events, and logThreeDsEvent drops it
        // unless a 3DS attempt is in progress.
        logThreeDsEvent(false, errorLabel);

        // Log exception if it exists
        if (throwable != null) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            setLoading(false);
        }

        // Callers pass false when they show their own dialog, as onPayClick's error path does.
        if (showErrorDialog && errorLabel != null) {
            showErrorDialog(errorLabel, false);
        }
    }

    /**
     * The user id is loaded first, and FetchSessionFunction is applied to that result, so card
     * payments need the user id step to succeed.
     */
    private Observable<CreatePaymentResponse> tokeniseCard(Activity activity, CardPaymentParams params) {
        // The base context of the activity is what the user-id lookup receives.
        return new UserIdRepository(activity.getBaseContext())
                .getUserId()
                .flatMap(new FetchSessionFunction(params, activity));
    }

    /**
     * Posts an existing-card payment to the session's audit link. When useCv2 is set, response
     * must be non-null, because its token is sent as the CV2. It returns a raw Observable whose
     * items onPayClick reads as EnrolCheckOutcome.
     */
    public Observable createExistingCardPayment(CardPaymentParams params, CreatePaymentResponse response) {
        PaymentRequest paymentRequest = new PaymentRequest();

        paymentRequest.setPaymentMethodId(params.cardToken);
        paymentRequest.setPaymentMethod(PaymentMethod.PAYMENT_CARD.getValue());

        if (params.useCv2) {
            paymentRequest.setCv2(response.getCreateResult().getData().getToken());
        }

        String prebookLink = session.getAuditLink();

        Observable observable =
                new ChangePasswordRequest(getActivity().getApplicationContext(), prebookLink, paymentRequest)
                        .execute();

        return observable;
    }

    /**
     * Handles the reload after a card is added; subscription holds the new card's id. On success
     * it replaces cards, hides the add-card panel, re-enables pay, selects the matching card or
     * null if none matches, and refreshes an existing selector sheet.
     */
    public void handleCardLoadResult(String subscription, PaymentMethodsResponse given) {
        setLoading(false);

        if (given.isSuccess()) {
            cards = given.getPaymentCards();

            addCardLayout.setVisibility(View.GONE);
            cardSelectorLayout.setVisibility(View.VISIBLE);
            payButton.setEnabled(true);

            PaymentCard card = null;

            for (PaymentCard other : cards) {
                if (other.getCardId().equals(subscription)) {
                    card = other;

                    break;
                }
            }

            showSelectedCard(card);

            if (cardSelectorDialog != null) {
                cardSelectorDialog.updateCards(cards);
            }
        } else if (given.getErrors() != null && given.getErrors().size() > 0) {
            // A failed response shows its first error in a dialog; with no errors listed, a
            // generic message is shown.
            showErrorDialog(given.getErrors().get(0).getErrorMessage(), false);
        } else {
            UiUtils.showThrowableMessage(getActivity(), null, false);
        }
    }

    /**
     * Holds one payment's inputs from onPayClick: cardToken is the selected card's id, cv2 is the
     * typed code, and useCv2 is set true where the object is built.
     */
    class CardPaymentParams {
        boolean useCv2;
        String cv2;
        private String cardToken;
    }
}
