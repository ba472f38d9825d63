/*
 * Carries a duration as unit, value and description, filled by Gson from the Unit, Value and
 * Description keys and passed between Android components as a Parcelable. The one constructor also
 * reads Parcels: with no argument all three fields stay null, and with a Parcel it reads them in
 * the order writeToParcel writes them.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

open class FavouriteDuration : Parcelable {

    @SerializedName("Unit")
    var unit: String? = null

    @SerializedName("Value")
    var value: Int? = null

    @SerializedName("Description")
    var description: String? = null
        private set

    @JvmOverloads
    constructor(favDuration: Parcel? = null) {
        this.unit = favDuration?.readString()
        // readValue returns the boxed value that writeValue stored, so a null value comes back as
        // null, and the as? cast gives null if anything other than an Int is read.
        this.value = favDuration?.readValue(Int::class.java.classLoader) as? Int
        this.description = favDuration?.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unit)
        parcel.writeValue(value)
        parcel.writeString(description)
    }

    override fun describeContents()  =  0

    @Keep
    companion object CREATOR : Parcelable.Creator<FavouriteDuration> {
        override fun createFromParcel(favDuration: Parcel)  =  FavouriteDuration(favDuration)

        override fun newArray(size: Int): Array<FavouriteDuration?>  =  arrayOfNulls(size)
    }
}
