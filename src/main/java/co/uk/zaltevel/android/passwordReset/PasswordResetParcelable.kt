/*
 * Carries a password-reset step, a return step, the mobile number, email address and verification
 * code through a Parcel. writeToParcel and the Parcel constructor handle the fields in the same
 * order, and any new field must keep the two in step.
 */
package co.uk.zaltevel.android.passwordReset

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

class PasswordResetParcelable : Parcelable {

    var step: Int? = null
    var returnStep: Int? = null
    var mobileNumber: String? = null
    var emailAddress: String? = null
    var verificationCode: String? = null

    constructor()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue is used for the Int? steps so that a null survives the round trip, which
        // writeInt could not do.
        dest.writeValue(this.step)
        dest.writeValue(this.returnStep)
        dest.writeString(this.mobileNumber)
        dest.writeString(this.emailAddress)
        dest.writeString(this.verificationCode)
    }

    constructor(inputStream: Parcel) {
        this.step = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.returnStep = inputStream.readValue(Int::class.java.classLoader) as Int?
        this.mobileNumber = inputStream.readString()
        this.emailAddress = inputStream.readString()
        this.verificationCode = inputStream.readString()
    }

    @Keep
    companion object {
        @JvmField @Suppress("UNUSED")
        val CREATOR: Parcelable.Creator<PasswordResetParcelable?> = object : Parcelable.Creator<PasswordResetParcelable?> {
            override fun createFromParcel(inputStream: Parcel) = PasswordResetParcelable(inputStream)
            override fun newArray(size: Int) = arrayOfNulls<PasswordResetParcelable?>(size)
        }
    }
}
