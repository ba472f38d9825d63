/*
 * Holds one option's method, label and destination strings, parsed by Gson and passed through a
 * Parcel. writeToParcel stores the three strings in order, and the private creator rebuilds the
 * object by reading them back in that same order.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MfaOption(
    @SerializedName("method") val method: String? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("destination") val destination: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(method)
        dest.writeString(label)
        dest.writeString(destination)
    }

    private class MfaOptionCreator : Parcelable.Creator<MfaOption> {
        override fun createFromParcel(`in`: Parcel): MfaOption {
            return MfaOption(`in`.readString(), `in`.readString(), `in`.readString())
        }

        override fun newArray(size: Int): Array<MfaOption?> {
            return arrayOfNulls(size)
        }
    }

    @androidx.annotation.Keep
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MfaOption> = MfaOptionCreator()
    }
}
