/*
 * Pairs a nullable JSON array of cards with a Google Pay visibility flag.
 */
package co.uk.zaltevel.android.pojos

import org.json.JSONArray

data class GooglePayAcceptability(
    var paymentCardArray: JSONArray?,
    var googlePayVisibleButNotAccepted: Boolean
)
