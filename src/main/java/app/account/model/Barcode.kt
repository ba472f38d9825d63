/*
 * Holds one barcode entry (label, code, numeric format and expiry text), filled from JSON by Gson
 * through the serialized names and passed between Android components as a Parcelable. The parcel
 * constructor reads the four fields in the same order writeToParcel writes them, and CREATOR
 * rebuilds instances from a parcel through that constructor.
 */
package app.account.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Barcode : Parcelable {
    @SerializedName("Label")
    var label: String? = null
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

    constructor() {}

    constructor(inputStream: Parcel) {
        label = inputStream.readString()
        code = inputStream.readString()
        // The format goes through readValue/writeValue so that a null format survives the round
        // trip instead of turning into 0.
        format = inputStream.readValue(Int::class.java.classLoader) as Int?
        expiry = inputStream.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(code)
        parcel.writeValue(format)
        parcel.writeString(expiry)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Barcode> = object : Parcelable.Creator<Barcode> {
            override fun createFromParcel(inputStream: Parcel): Barcode {
                return Barcode(inputStream)
            }

            override fun newArray(size: Int): Array<Barcode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
