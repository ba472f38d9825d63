package mfa

import android.os.Parcel
import android.os.Parcelable
import app.account.model.ApiError
import com.google.gson.annotations.SerializedName
import ctt.uk.co.api.zaltevel.rest.models.data.MfaOption

/**
 * The second-factor challenge of a password login: the token server's 403 error body
 * {error: "mfa_required", message, mfa_token, options}. The login that got it adds its login type
 * and the text entered, which MfaLoginActivity hands back with its result.
 */
class MfaBundle : ApiError(), Parcelable {

    @SerializedName("mfa_token")
    var mfaToken: String? = null

    @SerializedName("options")
    var options: List<MfaOption>? = null

    var loginType: String? = null

    var pinInput: String? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mfaToken)
        dest.writeTypedList(options)
        dest.writeString(loginType)
        dest.writeString(pinInput)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MfaBundle> = object : Parcelable.Creator<MfaBundle> {
            override fun createFromParcel(source: Parcel): MfaBundle = MfaBundle().apply {
                mfaToken = source.readString()
                options = source.createTypedArrayList(MfaOption.CREATOR)
                loginType = source.readString()
                pinInput = source.readString()
            }

            override fun newArray(size: Int): Array<MfaBundle?> = arrayOfNulls(size)
        }
    }
}
