/*
 * Flattens a release record of eleven nullable fields into an Android Parcel and rebuilds it from
 * one. writeToParcel and ReleaseCreator.createFromParcel walk the fields in one fixed order, so a
 * change to either must be made to the other. Nullable Int and Boolean fields travel as a presence
 * flag followed by the value. Strings go through writeString and readString, which carry null on
 * their own.
 */
package co.uk.zaltevel.android.parcels

import android.os.Parcel
import android.os.Parcelable

class AppReleaseParcel : Parcelable {
    private var releaseId: Int? = null
    var title: String? = null
        private set
    private var subtitle: String? = null
    private var description: String? = null
    private var releaseDate: String? = null
    private var releaseVersion: String? = null
    var iconUrl: String? = null
        private set
    var body: String? = null
        private set
    private var channel: Int? = null
    private var country: String? = null
    private var released: Boolean? = null


    /**
     * Leaves every field null, so the readable properties title, iconUrl and body also return
     * null.
     */
    constructor()

    constructor(id: Int?,
                title: String?,
                subtitle: String?,
                description: String?,
                releaseDate: String?,
                releaseVersion: String?,
                iconUrl: String?,
                body: String?,
                channel: Int?,
                country: String?,
                isReleased: Boolean?) {
        this.releaseId = id
        this.title = title
        this.subtitle = subtitle
        this.description = description
        this.releaseDate = releaseDate
        this.releaseVersion = releaseVersion
        this.iconUrl = iconUrl
        this.body = body
        this.channel = channel
        this.country = country
        this.released = isReleased
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // A null id writes only the flag 0, while an id such as 42 writes 1 and then 42. The
        // reader checks the flag before it reads a second int.
        if (this.releaseId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.releaseId!!)
        }

        parcel.writeString(this.title)
        parcel.writeString(this.subtitle)
        parcel.writeString(this.description)
        parcel.writeString(this.releaseDate)
        parcel.writeString(this.releaseVersion)
        parcel.writeString(this.iconUrl)
        parcel.writeString(this.body)

        if (this.channel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.channel!!)
        }

        parcel.writeString(this.country)

        // Written as a flag and then 1 or 0. False becomes 1, 0 and null becomes a lone 0, which
        // createFromParcel turns back into false and null.
        if (this.released == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (this.released!!) 1 else 0)
        }
    }

    class ReleaseCreator : Parcelable.Creator<AppReleaseParcel> {
        override fun createFromParcel(parcel: Parcel): AppReleaseParcel {
            // Kotlin evaluates arguments left to right, so the reads here consume the parcel in
            // the order writeToParcel wrote it. Reordering these arguments or the constructor's
            // parameters would misalign every later field.
            return AppReleaseParcel(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AppReleaseParcel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppReleaseParcel> = ReleaseCreator()
    }
}
