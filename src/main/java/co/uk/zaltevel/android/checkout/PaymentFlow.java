/*
 * Runs a card payment through 3-D Secure as one chained Observable: get a setup token and
 * reference id for the parking and zone, initialise the verification SDK to get a token, send the
 * card details, run a challenge when the response carries a payload, then send the challenge
 * result in a second request. handleChallenge stores pendingSession or paymentToken, and
 * updateCard and refreshSession read them later, so these steps must keep their order and state
 * left by one run is seen by the next.
 */
package co.uk.zaltevel.android.checkout;

import android.app.Activity;
import android.text.TextUtils;

import co.uk.zaltevel.android.utils.permission.VerificationSdkManager;

import app.account.model.EnrolCheckPayload;
import app.account.request.PaymentRequest;
import app.api.ChangePasswordRequest;
import app.api.ThreeDsTokenTask;

import api.model.response.EnrolCheckOutcome;
import api.model.response.ErrorDetail;
import api.model.response.GetThreeDsResponse;

import rx.Observable;
import rx.functions.Func1;

public class PaymentFlow {
    private final String accountId;
    private final Activity activity;
    private final PaymentRequest cardDetails;
    private final String parkingId;
    /**
     * Set by handleChallenge when the server reports an existing session; updateCard returns it
     * instead of sending a second request.
     */
    private EnrolCheckOutcome pendingSession;
    /**
     * Challenge payload from the first response, re-attached to the final response by
     * refreshSession or updateCard.
     */
    private EnrolCheckPayload paymentToken;
    private final VerificationSdkManager config;
    private final String zoneId;


    public PaymentFlow(Activity activity, VerificationSdkManager config, PaymentRequest cardDetails, String parkingReference, String zoneId, String accountId) {
        this.activity = activity;
        this.config = config;
        this.cardDetails = cardDetails;
        this.parkingId = parkingReference;
        this.zoneId = zoneId;
        this.accountId = accountId;
    }

    /**
     * Returns the first error's message, or null when there are no errors or that message is
     * empty; later errors are not examined.
     */
    private String extractError(EnrolCheckOutcome response) {
        if (response.getErrors() != null && response.getErrors().size() > 0) {
            ErrorDetail detail = response.getErrors().get(0);
            if (!TextUtils.isEmpty(detail.getErrorMessage()))
                return detail.getErrorMessage();
        }
        return null;
    }

    public Observable<EnrolCheckOutcome> startPayment() {
        // parkingId and zoneId are parsed here, when startPayment() is called, so a non-numeric id
        // throws NumberFormatException at once rather than through the Observable.
        Observable<EnrolCheckOutcome> observable = new ThreeDsTokenTask(activity.getApplicationContext(), Integer.parseInt(parkingId), Integer.parseInt(zoneId)).execute()
                .flatMap(new Func1<GetThreeDsResponse, Observable<String>>() {

                    @Override
                    public Observable<String> call(GetThreeDsResponse response) {
                        // The reference id travels with the card details into the first request;
                        // handleSessionCreated clears it before the second.
                        cardDetails.setThreeDSecureReferenceId(response.getReferenceId());
                        return new TokenFetcher(config.getSdk(), response.getSetupToken()).fetch();

                    }
                })
                .flatMap(new Func1<String, Observable<EnrolCheckOutcome>>() {

                    public Observable<EnrolCheckOutcome> call(String token) {
                        return createCardSession(token);
                    }
                })
                .flatMap(new Func1<EnrolCheckOutcome, Observable<String>>() {

                    public Observable<String> call(EnrolCheckOutcome response) {
                        return handleChallenge(response);
                    }
                })
                .flatMap(new Func1<String, Observable<PaymentRequest>>() {

                    public Observable<PaymentRequest> call(String payload) {
                        return handleSessionCreated(payload);
                    }
                })
                .flatMap(new Func1<PaymentRequest, Observable<EnrolCheckOutcome>>() {

                    public Observable<EnrolCheckOutcome> call(PaymentRequest payload) {
                        return updateCard(payload);
                    }
                });

        return observable;

    }


    public Observable<EnrolCheckOutcome> createCardSession(String token) {
        return new ChangePasswordRequest(activity.getApplicationContext(), accountId, cardDetails).execute();
    }

    public Observable<String> handleChallenge(EnrolCheckOutcome changePasswordResponse) {
        if (changePasswordResponse.getSuccess()) {
            // No challenge runs in this case; the marker string tells handleSessionCreated to skip
            // the card update.
            if (changePasswordResponse.getEnrolCheckPayload() == null && changePasswordResponse.getSession() != null) {
                //session has already been created, just ignore the new session
                pendingSession = changePasswordResponse;
                return Observable.just("sessionalreadycreated");
            } else {
                paymentToken = changePasswordResponse.getEnrolCheckPayload();
                // The challenge emits the response JWT, or an empty string on a no-action result,
                // through ThreeDsCallback.
                return new ThreeDsChallenge(config.getSdk(),
                        changePasswordResponse.getEnrolCheckPayload().getOrderDetails().getTransactionId(),
                        changePasswordResponse.getEnrolCheckPayload().getPayload(),
                        paymentToken.getVersionNumber()
                ).start(activity);
            }

        } else {
            String error = extractError(changePasswordResponse);
            // A failure without a usable message still errors, with a Throwable whose message is
            // null.
            return (error != null) ? Observable.error(new Throwable(error)) : Observable.error(new Throwable());
        }
    }

    public Observable<PaymentRequest> handleSessionCreated(String s) {
        // The marker must match the one returned by handleChallenge; emitting null lets updateCard
        // return the pending session.
        if (s != null && s.equals("sessionalreadycreated")) {
            return Observable.just(null);
        } else {
            // The same cardDetails object sent in the first request is changed and sent again, now
            // carrying the JWT instead of the reference id.
            cardDetails.setThreeDSecureResponseJwt(s);
            cardDetails.setThreeDSecureReferenceId(null);
            return Observable.just(cardDetails);
        }
    }

    public Observable<EnrolCheckOutcome> refreshSession(EnrolCheckOutcome resp) {
        // Overwrites the payload in the second response with the one kept from the first.
        resp.setEnrolCheckPayload(paymentToken);
        return Observable.just(resp);
    }

    public Observable<EnrolCheckOutcome> updateCard(PaymentRequest payload) {
        // The null comes from handleSessionCreated's marker path and pendingSession from
        // handleChallenge; both must hold to skip the request.
        if (payload == null &&  pendingSession != null) {
            //session was already created
            pendingSession.setEnrolCheckPayload(paymentToken);
            return Observable.just(pendingSession);
        } else {
            return new ChangePasswordRequest(activity.getApplicationContext(), accountId, payload).execute().flatMap(new Func1<EnrolCheckOutcome, Observable<EnrolCheckOutcome>>() {
                @Override
                public Observable<EnrolCheckOutcome> call(EnrolCheckOutcome resp) {
                    return refreshSession(resp);
                }
            });

        }
    }


}
