package co.uk.zaltevel.android.parcels

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.account.model.Connection
import com.google.gson.Gson

/**
 * Carries a connected-account provider (a Connection, which is not Parcelable itself) between the
 * connected-account screens as the JSON it was read from.
 */
class Status2(val data: Connection?) : Parcelable {

    constructor(inParcel: Parcel) : this(Gson().fromJson(inParcel.readString(), Connection::class.java))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(Gson().toJson(data))
    }

    override fun describeContents(): Int = 0

    @Keep
    companion object CREATOR : Parcelable.Creator<Status2> {
        override fun createFromParcel(source: Parcel) = Status2(source)

        override fun newArray(size: Int) = arrayOfNulls<Status2>(size)
    }
}
