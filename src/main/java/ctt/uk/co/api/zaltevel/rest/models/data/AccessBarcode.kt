/*
 * Holds one access barcode's label, code, format and expiry as filled by Gson, and lets it travel
 * between Android components as a Parcelable. The Parcel constructor reads the four fields in the
 * same order writeToParcel writes them. CREATOR is what the platform uses to rebuild an instance
 * from that data.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

class AccessBarcode() : Parcelable {

    @SerializedName("Label")
    var label: String? = null
        /**
         * Setters are private, so values come only from Gson's reflection or from a parcel.
         */
        private set

    @SerializedName("Code")
    var code: String? = null
        private set

    @SerializedName("Format")
    var format: Int? = null
        private set

    @SerializedName("Expiry")
    var expiry: String? = null
        private set

    constructor(inputStream: Parcel) : this() {
        label = inputStream.readString()
        code = inputStream.readString()
        // format goes through writeValue and readValue so that a null value survives the round
        // trip, which writeInt and readInt could not carry.
        format = inputStream.readValue(Int::class.java.classLoader) as Int?
        expiry = inputStream.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(code)
        dest.writeValue(format)
        dest.writeString(expiry)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Keep
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccessBarcode> = object : Parcelable.Creator<AccessBarcode> {
            override fun createFromParcel(inputStream: Parcel): AccessBarcode {
                return AccessBarcode(inputStream)
            }

            override fun newArray(size: Int): Array<AccessBarcode?> {
                return arrayOfNulls(size)
            }
        }
    }

}
