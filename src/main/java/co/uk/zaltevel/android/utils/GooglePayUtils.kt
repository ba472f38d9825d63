package co.uk.zaltevel.android.utils

import co.uk.zaltevel.android.model.PaymentMethod
import co.uk.zaltevel.android.pojos.GooglePayAcceptability
import org.json.JSONArray
import app.account.model.Account
import app.account.model.IdHolder
import app.account.model.JobType
import app.account.model.PaymentCard
import api.model.response.PaymentMethodsResponse

class GooglePayUtils {
    /**
     * Look through the third party payment methods in the response, and if there is a Google Pay
     * one check whether it can be used and if yes what card types are accepted.
     */
    fun getGooglePayAcceptability(paymentMethodResponse: PaymentMethodsResponse): GooglePayAcceptability {
        val paymentGateways = paymentMethodResponse.thirdPartyPaymentMethods
        // Starts empty but can become null from the gateway. Both cases yield no accepted card
        // types.
        var availableCardTypes: ArrayList<String>? = ArrayList()
        var isTransient = false

        if (paymentGateways != null && paymentGateways.size > 0) {
            // With several Google Pay gateways, the last usable one's card types win. isTransient
            // is set by any unusable one and never reset.
            for (gateway in paymentGateways) {
                val gatewayType: Int = gateway.type
                if (gatewayType == PaymentMethod.GOOGLE_PAY.value) {
                    if (gateway.canUse) {
                        // Google Pay can be used, so check card acceptability
                        availableCardTypes = gateway.acceptedPaymentCardTypes
                    } else {
                        isTransient = true
                    }
                }
            }
        }
        // Convert the list of card types to JSON
        var acceptedCardTypes: JSONArray? = null
        // A null or empty list gives a null JSONArray, not an empty one.
        if (availableCardTypes != null && availableCardTypes.size > 0) {
            acceptedCardTypes = JSONArray()
            for (cardType in availableCardTypes) {
                acceptedCardTypes.put(cardType)
            }
        }
        return GooglePayAcceptability(acceptedCardTypes, isTransient)
    }

    /**
     * Each IdHolder type is mapped to its id as text; any other type yields null.
     */
    fun getPaymentMethodValue(method: IdHolder): String? {
        return when(method) {
            is Account -> method.accountId
            is JobType -> method.jobTypeId.toString()
            is PaymentCard -> method.cardId
            else -> null
        }
    }
}
