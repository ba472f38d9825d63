/*
 * Holds whether new terms must be accepted, plus the terms and privacy URLs, filled by Gson and
 * passed through a Parcel. Writing goes through the companion's write extension, which stores the
 * flag as one byte followed by the two strings. Reading has two routes with the same layout: the
 * CREATOR field that Android looks up, and the companion's create. Changing the layout means
 * changing write and both readers together.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

data class OnlineTerms (
    @SerializedName("RequireNewTerms") val isRequireNewTerms: Boolean = false,
    @SerializedName("TermsUrl") val termsUrl: String? = null,
    @SerializedName("PrivacyUrl") val privacyUrl: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Writing is delegated to the companion's parceler
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(Companion) { write(out, flags) }
    }

    private class OnlineTermsCreator : Parcelable.Creator<OnlineTerms> {
        override fun createFromParcel(`in`: Parcel): OnlineTerms {
            // Any non-zero byte reads as true, so the 1 written for true and the 0 written for
            // false both come back unchanged.
            return OnlineTerms(`in`.readByte() != 0.toByte(), `in`.readString(), `in`.readString())
        }

        override fun newArray(size: Int): Array<OnlineTerms?> {
            return arrayOfNulls(size)
        }
    }

    @Keep
    companion object : kotlinx.parcelize.Parceler<OnlineTerms> {
        @JvmField val CREATOR: Parcelable.Creator<OnlineTerms> = OnlineTermsCreator()

        override fun create(parcel: Parcel)  =  OnlineTerms(
                parcel.readByte() != 0.toByte(),
                parcel.readString(),
                parcel.readString())

        override fun OnlineTerms.write(parcel: Parcel, flags: Int) {
            parcel.writeByte((if (isRequireNewTerms) 1 else 0).toByte())
            parcel.writeString(termsUrl)
            parcel.writeString(privacyUrl)
        }
    }
}
