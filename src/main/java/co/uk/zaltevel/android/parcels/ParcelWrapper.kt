package co.uk.zaltevel.android.parcels

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.account.model.Permit
import com.google.gson.Gson

/**
 * Carries a Permit, which is not Parcelable itself, across a Parcel as the JSON it was read from.
 */
class ParcelWrapper(val data: Permit) : Parcelable {

    constructor(inParcel: Parcel) : this(Gson().fromJson(inParcel.readString(), Permit::class.java))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(data))
    }

    override fun describeContents(): Int = 0

    @Keep
    companion object CREATOR : Parcelable.Creator<ParcelWrapper> {
        override fun createFromParcel(source: Parcel) = ParcelWrapper(source)

        override fun newArray(size: Int) = arrayOfNulls<ParcelWrapper>(size)
    }
}
