/*
 * Pairs a price-check response with an optional 3DS response for passing on together.
 */
package co.uk.zaltevel.android.payment

import api.model.response.AdditionalRcResponse
import api.model.response.GetThreeDsResponse

data class PriceCheckAndThreeDs(val postPriceCheckResponse: AdditionalRcResponse,
                                        val threeDsResponse: GetThreeDsResponse?)
