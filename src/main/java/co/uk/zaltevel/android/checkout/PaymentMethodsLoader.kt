/*
 * Turns each payments-method response into a PaymentMethodsResult listing the account's usable
 * payment methods and its accepted card types. getPaymentMethods sends every response through
 * handlePaymentMethods, which yields one Boolean saying whether Google Pay may be shown, and then
 * hands that flag and the original response to combineResults. When Google Pay is enabled,
 * buildCybersourceResult emits a request JSON, true or null, and checkGooglePayReady turns that
 * value into the flag, consulting the PaymentsClient only for a JSON request. A failed response
 * becomes an Observable error carrying the first API error message when there is one.
 */
package co.uk.zaltevel.android.checkout

import app.googlepay.helper.GooglePayReadinessCheck
import app.googlepay.helper.GooglePayRequestBuilder
import app.googlepay.helper.PaymentsUtils
import co.uk.zaltevel.android.PaymentDefaults
import co.uk.zaltevel.android.utils.GooglePayUtils
import com.google.android.gms.wallet.PaymentsClient
import ctt.uk.co.api.zaltevel.rest.models.data.enums.CardType
import api.model.response.PaymentMethodsResponse
import app.account.model.IdHolder
import org.json.JSONObject
import rx.Observable
import rx.internal.util.ScalarSynchronousObservable

/**
 * Holds no mutable state, so each subscription to getPaymentMethods simply rebuilds the chain over
 * paymentResponse.
 */
open class PaymentMethodsLoader constructor(private val paymentResponse: Observable<PaymentMethodsResponse>,
                                            private val useGooglePay: Boolean, private val paymentMethodUtils: GooglePayUtils,
                                            private val paymentsUtils: PaymentsUtils,
                                            private val paymentsClient: PaymentsClient) {

    data class PaymentMethodsResult(val acceptedCardTypes: List<CardType>?,
                                    val accountPaymentMethods: ArrayList<IdHolder>,
                                    val paymentMethodResponse: PaymentMethodsResponse) {

        override fun toString(): String {
            return "ReturnStuff(acceptedCardTypes=$acceptedCardTypes, accountPaymentMethods=$accountPaymentMethods, paymentMethodResponse=$paymentMethodResponse)"
        }
    }

    /**
     * With useGooglePay false a successful response gives false at once, so combineResults adds no
     * Google Pay entries. An unsuccessful response errors with the first error's message, or with
     * a message-less Throwable when errors is null or empty.
     */
    private fun handlePaymentMethods(t1: PaymentMethodsResponse): Observable<Boolean> {
        return if (t1.success) {
            if (!useGooglePay) {
                ScalarSynchronousObservable.create<Boolean>(false)
            } else {
                ScalarSynchronousObservable.create<PaymentMethodsResponse>(t1).flatMap { this.buildCybersourceResult(it) }.flatMap { v -> checkGooglePayReady(v) }
            }
        } else {
            if (t1.errors != null && !t1.errors.isEmpty()) {
                Observable.error<Boolean>(Throwable(t1.errors[0].errorMessage))
            } else {
                Observable.error(Throwable())
            }
        }
    }

    /**
     * The input is whatever buildCybersourceResult emitted. A JSONObject runs the readiness check,
     * and any error there becomes false, so a failing check hides Google Pay instead of failing
     * the whole load. True passes through without asking the client, and null or anything else
     * gives false.
     */
    private fun checkGooglePayReady(o: Any?): Observable<Boolean> {
        return if (o is JSONObject) {
            Observable.create(GooglePayReadinessCheck(o, paymentsClient)).onErrorReturn { false }
        } else if (o == true) {
            ScalarSynchronousObservable.create<Boolean>(true)
        } else {
            ScalarSynchronousObservable.create<Boolean>(false)
        }
    }

    private fun combineResults(paymentMethodsResponse: PaymentMethodsResponse, canShowGooglePay: Boolean): PaymentMethodsResult {

        // Stays null when the response has no card type list. Codes that map to UNKNOWN are
        // dropped, so three codes with one unknown give two entries.
        val acceptedCardTypes = paymentMethodsResponse.acceptedPaymentCardTypes?.map { CardType.getCardType(it) }?.filter { it != CardType.UNKNOWN }

        // Entries are added in a fixed order: qualifying third-party methods, then cards, then
        // wallets, then corporate. Null groups are skipped.
        val accountPaymentMethods = ArrayList<IdHolder>()

        // Only third-party methods whose type equals 5 are kept, and only when canShowGooglePay is
        // true; other third-party methods are never added.
        if (canShowGooglePay && paymentMethodsResponse.thirdPartyPaymentMethods != null) {
            for (holder in paymentMethodsResponse.thirdPartyPaymentMethods) {
                if (holder.type == 5) {
                    accountPaymentMethods.add(holder)
                }
            }
        }

        if (paymentMethodsResponse.paymentCards != null) {
            for (paymentCard in paymentMethodsResponse.paymentCards) {
                paymentCard.isCanUse
                accountPaymentMethods.add(paymentCard)
            }
        }

        if (paymentMethodsResponse.wallets != null) {
            accountPaymentMethods.addAll(paymentMethodsResponse.wallets)
        }

        if (paymentMethodsResponse.corporate != null) {
            accountPaymentMethods.addAll(paymentMethodsResponse.corporate)
        }

        return PaymentMethodsResult(acceptedCardTypes, accountPaymentMethods, paymentMethodsResponse)
    }

    /**
     * The builder is configured up front but built only when the acceptability has a card network
     * array and psPaccount is non-empty. Otherwise googlePayVisibleButNotAccepted emits true,
     * which shows Google Pay without a readiness check, and the last case emits null, which
     * checkGooglePayReady maps to false.
     */
    private fun buildCybersourceResult(t1: PaymentMethodsResponse): Observable<Any?> {
        val mBuilder = GooglePayRequestBuilder("cybersource")
        mBuilder.setConfig(PaymentDefaults.defaultCryptogramType)
        mBuilder.setMerchantName("ParkingApp")
        mBuilder.setGatewayMerchantId(t1.psPaccount)
        val acceptability = paymentMethodUtils.getGooglePayAcceptability(t1)
        return if (acceptability.paymentCardArray != null && t1.psPaccount != null && !t1.psPaccount.isEmpty()) {
            mBuilder.setAllowedCardNetworks(acceptability.paymentCardArray)
            ScalarSynchronousObservable.create<Any?>(mBuilder.build())
        } else if (acceptability.googlePayVisibleButNotAccepted) {
            ScalarSynchronousObservable.create<Any?>(true)
        } else {
            Observable.just<Any?>(null)
        }
    }

    /**
     * The result selector pairs each response with the flag emitted for it. Each inner Observable
     * emits once, so there is one result per response, and any inner error ends the stream.
     */
    open fun getPaymentMethods(): Observable<PaymentMethodsResult> {
        return paymentResponse.flatMap({ v -> handlePaymentMethods(v) }, { t1, t2 -> combineResults(t1, t2) })
    }
}
