/*
 * Holds a favourite's id, nickname, duration, user id, vehicle and zone as parsed by Gson, and
 * sends them through a Parcel. One constructor serves both uses: with no Parcel every field stays
 * null, and with one the init block reads the fields in writeToParcel's order. Nested duration,
 * vehicle and zone objects travel as Parcelables written with writeParcelable.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import app.account.model.Vehicle

open class Favourite(favourite: Parcel? = null) : Parcelable {
    @SerializedName("Id")
    var favouriteId: Int? = null

    @SerializedName("Nickname")
    var nickname: String? = null

    @SerializedName("Duration")
    var duration: FavouriteDuration? = null

    @SerializedName("UserId")
    var userId: String? = null

    @SerializedName("Vehicle")
    var vehicle: Vehicle? = null

    @SerializedName("Zone")
    var zone: Zone? = null

    /**
     * The init block comes after the property declarations, so its reads replace their null
     * initialisers. If it were moved above them, the initialisers would reset the values to null.
     */
    init{
        // as? Int yields null both for a stored null and for any value that is not an Int.
        favouriteId = favourite?.readValue(Int::class.java.classLoader) as? Int
        nickname = favourite?.readString()
        duration = favourite?.readParcelable(FavouriteDuration::class.java.classLoader)
        userId = favourite?.readString()
        vehicle = favourite?.readParcelable(Vehicle::class.java.classLoader)
        zone = favourite?.readParcelable(Zone::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(favouriteId)
        dest.writeString(nickname)
        // writeParcelable records null for a missing object, and readParcelable returns null for
        // it.
        dest.writeParcelable(duration, 0)
        dest.writeString(userId)
        dest.writeParcelable(vehicle, 0)
        dest.writeParcelable(zone, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Keep
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Favourite> = object : Parcelable.Creator<Favourite> {
            override fun createFromParcel(fav: Parcel): Favourite {
                return Favourite(fav)
            }

            override fun newArray(size: Int): Array<Favourite?> {
                return arrayOfNulls(size)
            }
        }
    }
}
