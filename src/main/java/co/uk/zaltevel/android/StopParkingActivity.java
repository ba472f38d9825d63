/*
 * Confirms and then stops the parking session passed in the launch intent, charging for it
 * directly, through a 3-D Secure payment flow, or by posting the stop request and then collecting
 * a Google Pay token to resend it. Control runs from the confirmation popup built in onCreate into
 * startStopParking, whose observable result goes to handleStopResponse or handleStopError; the
 * Google Pay sheet returns through onActivityResult, which reuses the PaymentRequest held in pReq.
 * The progress dialog and the final finish are driven through two subjects observed on the main
 * thread. The flags googlePayInProgress and usingThreeDs, set in startStopParking, decide how
 * later responses and errors are handled, and failures routed through handleStopError or
 * failWithMessage end in the payment-failed dialog.
 */
package co.uk.zaltevel.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import co.uk.zaltevel.android.booking.BaseThreeDsThrowable;
import co.uk.zaltevel.android.booking.ThreeDsCardinalThrowable;
import co.uk.zaltevel.android.checkout.PaymentFlow;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.dialogs.StopParkingDialogHelper;
import co.uk.zaltevel.android.model.PaymentMethod;
import co.uk.zaltevel.android.pojos.GooglePayAcceptability;
import co.uk.zaltevel.android.utils.ApiSetup;
import co.uk.zaltevel.android.utils.CancelClickListener;
import co.uk.zaltevel.android.utils.ConfirmClickListener;
import co.uk.zaltevel.android.utils.GooglePayUtils;
import co.uk.zaltevel.android.utils.ThreeDsErrorFormatter;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.utils.permission.VerificationSdkManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider;

import app.googlepay.helper.GooglePayRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.AccessPoint;
import app.account.model.ParkingSession2;
import app.account.request.PaymentRequest;
import api.model.response.EnrolCheckOutcome;
import app.api.ChangePasswordRequest;
import app.api.PaymentCardTask;
import app.api.PostStopSessionRequest;
import rx.subjects.PublishSubject;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.Observable;

public class StopParkingActivity extends AppCompatActivity {

    private static final String TAG = StopParkingActivity.class.getSimpleName();

    /**
     * Same value as Activity.RESULT_CANCELED; set when the intent carries no session or when the
     * callback's onSuccess path finishes without stopping.
     */
    public static final int RESULT_CANCELLED = 0;

    /**
     * Passed to AutoResolveHelper.resolveTask and matched again in onActivityResult to recognise
     * the Google Pay sheet's result.
     */
    private static final int REQUEST_CODE_GPAY = 4;

    /**
     * A non-null string shows the progress dialog with that message; a null emission, which RxJava
     * 1 subjects accept, dismisses it.
     */
    private PublishSubject<String> progressSubject = PublishSubject.create();

    /**
     * Emitted once the success dialog reports a result; its subscriber, FinishWithResultAction,
     * closes the activity.
     */
    private PublishSubject<Void> dismissSubject = PublishSubject.create();

    private PaymentsClient paymentsClient;

    /**
     * Read from the intent in onCreate and used later by analytics, failWithMessage and the Google
     * Pay resend, so those paths rely on it being non-null.
     */
    private ParkingSession2 session;

    /**
     * May be null; then no barrier id is put on the payment request.
     */
    private AccessPoint exitDoor;

    /**
     * Built in startStopParking and reused in onActivityResult, where the Google Pay token is
     * added before the request is posted again.
     */
    private PaymentRequest pReq;

    private GooglePayUtils acceptabilityChecker;

    private Subscription subscription;

    private ProgressDialog progressDialog;

    /**
     * Builds the Google Pay request JSON: configured in onCreate, given card networks and merchant
     * id in startStopParking, and given transaction info in handleStopResponse just before
     * build().
     */
    private GooglePayRequestBuilder cyberSourceClient;

    /**
     * Set only in the Google Pay branch of startStopParking and not cleared here; when true, a
     * successful stop response opens the Google Pay sheet instead of the success dialog.
     */
    private boolean googlePayInProgress = false;

    private VerificationSdkManager threeDsClient;

    private ThreeDsErrorFormatter errorMessageMapper;

    /**
     * Chooses which formatter turns a thrown error into the analytics failure reason in
     * handleStopError.
     */
    private boolean usingThreeDs;

    /**
     * The extra keys must match the ones read in onCreate; FLAG_ACTIVITY_CLEAR_TOP removes any
     * activities stacked above an existing instance.
     */
    public static Intent createIntent(Context packageContext, ParkingSession2 session, AccessPoint exitDoor) {
        Intent intent = new Intent(packageContext, StopParkingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tag_session", session);
        intent.putExtra("tag_exit_door", exitDoor);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setRequestedOrientation can throw IllegalStateException; it is swallowed so creation
        // continues in whatever orientation the system allows.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException exc) {
        }

        session = getIntent().getParcelableExtra("tag_session");
        exitDoor = getIntent().getParcelableExtra("tag_exit_door");
        // Without a session nothing else is set up, so every later method can assume session is
        // present.
        if (session == null) {
            setResult(RESULT_CANCELLED);
            finish();
            return;
        }

        new ApiSetup(null);

        acceptabilityChecker = new GooglePayUtils();
        threeDsClient = new VerificationSdkManager();
        errorMessageMapper = new ThreeDsErrorFormatter();
        cyberSourceClient = new GooglePayRequestBuilder("cybersource");
        cyberSourceClient.setConfig(PaymentDefaults.defaultCryptogramType);
        cyberSourceClient.setMerchantName("ExamplePark");
        // Uses the live Google Pay environment, so sheets opened here request real payment data.
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build();
        paymentsClient = Wallet.getPaymentsClient(this, walletOptions);

        // Creates the progress dialog lazily on first emission and then reuses the same instance
        // for every later show or dismiss.
        progressSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(this);
                    }
                    if (it != null) {
                        progressDialog.setMessage(it);
                        progressDialog.show();
                    } else {
                        progressDialog.dismiss();
                    }
                });

        dismissSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FinishWithResultAction(this));

        // onSuccess leaves without stopping the session, while onError starts the stop flow; which
        // one runs is decided by the confirm and cancel listeners that wrap this callback.
        ApiSetup.Callback callback = new ApiSetup.Callback() {
            @Override
            public void onSuccess() {
                setResult(RESULT_CANCELLED);
                finish();
            }

            @Override
            public void onError() {
                startStopParking(StopParkingActivity.this, session, exitDoor);
            }
        };

        // The default message is kept when the method or its description is missing; type values
        // 5, 3 and 2 each pick their own string, and any other type uses the card string, with the
        // description passed as a format argument to all except type 5.
        String stopParkingMessage = getString(R.string.stop_parking_confirm_msg_default);
        if (session.getPaymentMethod() != null && session.getPaymentMethod().getDescription() != null) {
            String lastfour = session.getPaymentMethod().getDescription();
            if (session.getPaymentMethod().getType().intValue() == 5) {
                stopParkingMessage = getString(R.string.stop_parking_confirm_msg_goog);
            } else if (session.getPaymentMethod().getType().intValue() == 3) {
                stopParkingMessage = getString(R.string.stop_parking_confirm_msg_corp, lastfour);
            } else if (session.getPaymentMethod().getType().intValue() == 2) {
                stopParkingMessage = getString(R.string.stop_parking_confirm_msg_wall, lastfour);
            } else {
                stopParkingMessage = getString(R.string.stop_parking_confirm_msg_card, lastfour);
            }
        }

        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
        builder.title = getString(R.string.stop_parking_confirm_title);
        builder.message = stopParkingMessage;
        builder.positiveText = getString(R.string.stop_parking_confirm_btn);
        builder.positiveListener = new ConfirmClickListener(callback);
        builder.negativeText = getString(R.string.cancel);
        builder.negativeListener = new CancelClickListener(callback);
        builder.create().show();
    }

    /**
     * Does nothing but show a generic message unless the session has an audit link, which is the
     * URL every stop request is posted to; otherwise it picks one of three ways to build the stop
     * observable and subscribes to it.
     */
    public void startStopParking(Activity activity, ParkingSession2 session2, AccessPoint accessPoint) {
        if (session2.getAuditLink() != null) {
            // ParkBee sessions get the garage wording; every other provider gets the standard
            // spinner title.
            String progressMessage = session2.getProvider() == Provider.ParkBee ?
                    activity.getString(R.string.progress_stop_garage) : activity.getString(R.string.activity_session_stop_parking_spinner_title);
            progressSubject.onNext(progressMessage);

            Observable<EnrolCheckOutcome> stopParkingObservable;

            pReq = new PaymentRequest();

            pReq.setDuration(session2.getDuration());
            pReq.setCountryCode("GB");

            if (accessPoint != null) {
                pReq.setBarrierId(accessPoint.getId());
            }

            // Defaults to 0 when costs or their total are missing, and that default counts as zero
            // cost in the Google Pay test below.
            int costInPence = 0;
            if (session2.getCosts() != null && session2.getCosts().getTotal() != null) {
                costInPence = session2.getCosts().getTotal();
            }

            // The Google Pay branch is taken only when the cost is 0; for example, a Google Pay
            // session with a total of 250 goes to the else branch and uses the 3-D Secure or
            // direct request instead.
            if (session2.getPaymentMethod() != null &&
                    session2.getPaymentMethod().getType().equals(PaymentMethod.GOOGLE_PAY.getValue()) &&
                    costInPence == 0) {

                googlePayInProgress = true;
                usingThreeDs = false;

                // get the card details
                PaymentCardTask gTask = new PaymentCardTask(activity, session2.getZoneUniqueId(), session2.getVehicles().get(0).getVehicleId(), "GB");
                if (session2.getPermitId() != null) {
                    gTask.setPermitId(Integer.valueOf(session2.getPermitId()));
                }
                // Card networks and merchant account are configured only when the acceptability
                // data has cards and the account string is non-empty; in both cases the stop
                // request is then posted unchanged.
                stopParkingObservable = gTask.execute().flatMap(cardSourceGetResponse -> {
                    GooglePayAcceptability acData = acceptabilityChecker.getGooglePayAcceptability(cardSourceGetResponse);
                    if (acData.getPaymentCardArray() != null && acData.getPaymentCardArray().length() > 0 && !TextUtils.isEmpty(cardSourceGetResponse.getPsPaccount())) {
                        cyberSourceClient.setAllowedCardNetworks(acData.getPaymentCardArray());
                        cyberSourceClient.setGatewayMerchantId(cardSourceGetResponse.getPsPaccount());
                        return createStopRequest(activity, pReq, session2.getAuditLink());
                    } else {
                        return createStopRequest(activity, pReq, session2.getAuditLink());
                    }
                });
            } else {
                // The 3-D Secure client is initialised before PaymentFlow receives it, so the flow
                // can run verification as part of the payment.
                if (session2.getThreeDSRequired()) {
                    threeDsClient.init(activity);
                    usingThreeDs = true;
                    PaymentFlow paymentFlow = new PaymentFlow(activity, threeDsClient, pReq, session2.getOperatorId(), session2.getZoneUniqueId(), session2.getAuditLink());
                    stopParkingObservable = paymentFlow.startPayment();
                } else {
                    usingThreeDs = false;
                    stopParkingObservable = createStopRequest(activity, pReq, session2.getAuditLink());
                }
            }

            // Kept so onDestroy can unsubscribe; onActivityResult overwrites it with the resend
            // subscription.
            subscription = stopParkingObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            enrolCheckOutcome -> {
                                handleStopResponse(session2, activity, enrolCheckOutcome);
                            },
                            error -> {
                                // Only the two 3-D Secure throwable types supply a string for the
                                // version key; for any other error it stays null and no custom key
                                // is set.
                                String threeDsVersion = null;
                                if (error instanceof BaseThreeDsThrowable) {
                                    threeDsVersion = ((BaseThreeDsThrowable) error).getRedirectUrl();
                                } else if (error instanceof ThreeDsCardinalThrowable) {
                                    threeDsVersion = ((ThreeDsCardinalThrowable) error).getThreeDsVersionNum();
                                }
                                // The session refresh starts before the error is reported; its
                                // result is ignored.
                                fetchSession(session2.getAuditLink());

                                handleStopError(null, error, threeDsVersion);
                            }
                    );
        } else {
            UiUtils.showThrowableMessage(activity, null, false);
        }
    }

    /**
     * Called on the main thread with each stop outcome; it hides the progress dialog first so any
     * dialog shown next is not covered.
     */
    public void handleStopResponse(ParkingSession2 session2, Activity activity, EnrolCheckOutcome enrolCheckOutcome) {

        progressSubject.onNext(null);

        String threeDsVersion = null;
        if (enrolCheckOutcome.getEnrolCheckPayload() != null) {
            threeDsVersion = enrolCheckOutcome.getEnrolCheckPayload().getVersionNumber();
        }

        Boolean failed = true;
        if (enrolCheckOutcome.isSuccess()) {
            // A successful stop here opens the Google Pay sheet for the total on the returned
            // session; the answer comes back through onActivityResult with REQUEST_CODE_GPAY, and
            // success is tracked only there.
            if (googlePayInProgress) {
                cyberSourceClient.setTransactionInfo(enrolCheckOutcome.getSession().getCosts().getTotal(), "GB", "GBP", session2.isPreAuth());
                PaymentDataRequest request = PaymentDataRequest.fromJson(cyberSourceClient.build().toString());
                AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), activity, REQUEST_CODE_GPAY);
            } else {
                trackStopParkingEvent(true, null, threeDsVersion);
                showSuccessDialog(enrolCheckOutcome);
            }
        } else {
            // Status codes 50 to 56 and 58 to 64 (57 is not among them) count as payment failures.
            // Every code is reported through handleStopError, which shows the payment failed
            // dialog once; any other code after the session refresh.
            switch (enrolCheckOutcome.getReturnCode()) {
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                    failed = true;
                    break;
                default:
                    failed = false;
            }
            if (failed) {
                handleStopError(enrolCheckOutcome, null, threeDsVersion);
                fetchSession(session2.getAuditLink());
            } else {
                fetchSession(session2.getAuditLink());

                handleStopError(enrolCheckOutcome, null, threeDsVersion);
            }
        }
    }

    /**
     * Reads this.session, so it is only valid after onCreate has stored a non-null session. When
     * crashlyticsEvent is true, the message is wrapped in a new Throwable so it appears as a
     * non-fatal report.
     */
    private void failWithMessage(String message, boolean crashlyticsEvent) {
        fetchSession(this.session.getAuditLink());

        if (crashlyticsEvent) {
            Throwable throwable = new Throwable(message);
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }

        trackStopParkingEvent(false, message, null);
        showPaymentFailedDialog();
    }

    /**
     * Posts the payment request to the given URL; the returned observable is subscribed to by the
     * caller on the io scheduler.
     */
    private Observable<EnrolCheckOutcome> createStopRequest(Context context, PaymentRequest paymentRequest, String url) {
        ChangePasswordRequest cpRequest = new ChangePasswordRequest(context, url, paymentRequest);
        return cpRequest.execute();
    }

    /**
     * The refreshed session is discarded; errors go to StopParkingErrorAction.INSTANCE. The
     * subscription is not stored, so onDestroy does not cancel it.
     */
    private void fetchSession(String sessionUrl) {
        new PostStopSessionRequest(this, sessionUrl)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        sessionWrapper -> {
                            // No action.
                        },
                        StopParkingErrorAction.INSTANCE
                );
    }

    /**
     * Either an outcome or a throwable is expected; if both are null, nothing is tracked but the
     * failed dialog still appears.
     */
    private void handleStopError(EnrolCheckOutcome enrolCheckOutcome, Throwable error, String threeDsVersion) {
        progressSubject.onNext(null);

        // Set before recordException below, so the key is attached to the recorded error.
        if (threeDsVersion != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("ThreeDS Version", threeDsVersion);
        }

        if (enrolCheckOutcome != null) {
            // Uses the first server error message when any are present; for example, an outcome
            // with two errors reports only the first one's text, and an empty list falls back to
            // the generic string.
            String message = getString(R.string.generic_sorry_error);
            if (enrolCheckOutcome.getErrors() != null && enrolCheckOutcome.getErrors().size() > 0) {
                message = enrolCheckOutcome.getErrors().get(0).getErrorMessage();
            }
            trackStopParkingEvent(false, message, threeDsVersion);
        } else if (error != null) {
            // The 3-D Secure formatter is used only when startStopParking took the PaymentFlow
            // path; otherwise the API error text is extracted.
            String errorMsg = usingThreeDs ? errorMessageMapper.describeThreeDsError(error) : UiUtils.extractApiErrorMessage(error);
            trackStopParkingEvent(false, errorMsg, threeDsVersion);
            FirebaseCrashlytics.getInstance().recordException(error);
        }

        showPaymentFailedDialog();
    }

    /**
     * Neither back nor an outside touch closes this dialog, so the OK button, which opens unpaid
     * sessions, is the only way out.
     */
    private void showPaymentFailedDialog() {
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this);
        builder.title = getString(R.string.title_activity_alternative_stop_session_payment);
        builder.message = getString(R.string.stop_parking_payment_failed, "ExamplePark");
        builder.cancelable = false;
        builder.canceledOnTouchOutside = false;
        builder.cancelable = false;
        builder.setPositiveButton(android.R.string.ok, new OpenUnpaidSessionsListener(this));
        builder.show();
    }

    private void showSuccessDialog(EnrolCheckOutcome enrolCheckOutcome) {

        // Skips the dialog when the activity is already closing, since showing one then would have
        // no window to attach to.
        if (isFinishing()) {
            return;
        }

        StopParkingDialogHelper stopParkingDialogHelper = new StopParkingDialogHelper();
        // Any result from the helper's dialog, whatever its value, triggers the finish through
        // dismissSubject.
        stopParkingDialogHelper.getDialogResultSubject()
                .subscribe(
                        res -> {
                            dismissSubject.onNext(null);
                        }
                );
        stopParkingDialogHelper.showStopParkingDialog(this, enrolCheckOutcome.getSession());
    }

    /**
     * Checks run in order: wallet, corporate, zero total, Apple Pay, Google Pay, then card. For
     * example, a wallet session with total 0 reports "Wallet", while a Google Pay session with
     * total 0 reports "Free".
     */
    private void trackStopParkingEvent(boolean success, String failureReason, String threeDsVersion) {

        Integer paymentMethod = session.getPaymentMethod() != null ? session.getPaymentMethod().getType() : null;
        String paymentType;
        if (paymentMethod != null && paymentMethod.equals(PaymentMethod.WALLET.getValue())) {
            paymentType = "Wallet";
        } else if (paymentMethod != null && paymentMethod.equals(PaymentMethod.CORPORATE.getValue())) {
            paymentType = "Corporate";
        } else if (session.getCosts() != null && session.getCosts().getTotal() != null && session.getCosts().getTotal() == 0) {
            paymentType = "Free";
        } else if (paymentMethod != null && paymentMethod.equals(PaymentMethod.APPLE_PAY.getValue())) {
            paymentType = "Apple Pay";
        } else if (paymentMethod != null && paymentMethod.equals(PaymentMethod.GOOGLE_PAY.getValue())) {
            paymentType = "Google Pay";
        } else {
            paymentType = "Card";
        }

        EventPropertiesBuilder builder = new EventPropertiesBuilder();
        builder.putString("3DS enabled", session.getThreeDSRequired() ? "Yes" : "No");
        builder.putString("Operator ID", session.getOperatorId());
        builder.putString("Payment type", paymentType);
        builder.putString("Zone number", session.getZoneNumber());
        builder.putString("Outcome", success ? "Success" : "Failure");
        // A failure reason is added only on failure, and only when one was passed in.
        if (!success && failureReason != null) {
            builder.putString("Failure reason", failureReason);
        }
        if (threeDsVersion != null) {
            builder.putString("3DS version number", threeDsVersion);
        }

        // Every outcome, success or failure, is sent under this one event name, with the outcome
        // in its properties.
        CompositeEventTracker.getInstance(this)
                .track("stopstart_parking_ended", builder.getParams());
    }

    @Override
    protected void onDestroy() {
        // Cancels only the stop or resend request; session refreshes and dialog subscriptions are
        // not held here.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GPAY:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        if (paymentData != null) {
                            final String paymentDataString = paymentData.toJson();
                            if (paymentDataString != null) {
                                try {
                                    // The token sits under
                                    // paymentMethodData.tokenizationData.token; if any key is
                                    // missing, a JSONException is thrown and handled by the catch
                                    // below.
                                    JSONObject paymentMethodData = new JSONObject(paymentDataString).getJSONObject("paymentMethodData");
                                    String token = paymentMethodData.getJSONObject("tokenizationData").getString("token");
                                    // The token and method are added to the same request used for
                                    // the first stop, so duration, country and barrier stay as
                                    // they were.
                                    pReq.setPaymentMethodToken(token);
                                    pReq.setPaymentMethod(PaymentMethod.GOOGLE_PAY.getValue());

                                    // Mirrors handleStopResponse but without a 3-D Secure version
                                    // or the return-code switch: every non-success result
                                    // refreshes the session and reports the error.
                                    subscription = createStopRequest(this, pReq, session.getAuditLink())
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                                    result -> {
                                                        if (result.isSuccess()) {
                                                            trackStopParkingEvent(true, null, null);
                                                            showSuccessDialog(result);
                                                        } else {
                                                            fetchSession(session.getAuditLink());

                                                            handleStopError(result, null, null);
                                                        }
                                                    },
                                                    error -> {
                                                        fetchSession(session.getAuditLink());
                                                        handleStopError(null, error, null);
                                                    }
                                            );
                                } catch (JSONException e) {
                                    String message = "Unexpected exception trying to parse Google Pay JSON data";
                                    failWithMessage(message, true);
                                }
                            } else {
                                String message = "Google Pay Payment info in onActivityResult was null";
                                failWithMessage(message, true);
                            }
                        } else {
                            String message = "Google Pay Payment data in onActivityResult was null";
                            failWithMessage(message, true);
                        }
                        break;

                    case Activity.RESULT_CANCELED:
                        // A user cancel is tracked and shown as a failure but not sent to
                        // Crashlytics.
                        failWithMessage("User cancelled", false);
                        break;

                    case AutoResolveHelper.RESULT_ERROR:
                        // Defaults remain an empty message and -1 when the intent carries no
                        // status.
                        String errorMessage = "";
                        int errorCode = -1;
                        Status status = AutoResolveHelper.getStatusFromIntent(data);
                        if (status != null) {
                            errorMessage = status.getStatusMessage();
                            errorCode = status.getStatusCode();
                        }
                        failWithMessage("Google Pay returned error msg:" + errorMessage + "-" + errorCode, true);
                        break;
                }
                break;

            default:
                break;
        }
    }

}
