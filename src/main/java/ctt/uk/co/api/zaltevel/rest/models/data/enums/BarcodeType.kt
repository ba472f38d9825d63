/*
 * Barcode formats, serialized as "1" or "2" to match value.
 */
package ctt.uk.co.api.zaltevel.rest.models.data.enums

import com.google.gson.annotations.SerializedName

enum class BarcodeType(val value: Int) {
    @SerializedName("1") QR_CODE(1),
    @SerializedName("2") EAN_EIGHT(2)
}
