/*
 * Defines a row of the vehicle_location table, keyed by auditlink, that holds a coordinate plus
 * sequence, note and source. It also implements Parcelable so the row can travel in a Parcel. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them (auditlink,
 * latitude, longitude, sequence, note, source). Changing either order without the other shifts
 * every later field.
 */
package co.uk.zaltevel.android.roomdb

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "vehicle_location")
data class VehicleLocation(
        @PrimaryKey @ColumnInfo(name = "auditlink") val auditlink: String,
        var latitude: Double,
        var longitude: Double): Parcelable {

    /**
     * The repository overwrites this with the row id returned by insert.
     */
    @ColumnInfo(name = "sequence")
    var sequence: Int = 0
    @ColumnInfo(name = "note")
    var note: String? = null
    /**
     * With no ColumnInfo, Room names this column after the property.
     */
    var source: String? = null

    /**
     * auditlink is the primary key and is asserted non-null, so a parcel holding null in that slot
     * throws here.
     */
    constructor(inputStream: Parcel): this(
            inputStream.readString()!!, inputStream.readDouble(), inputStream.readDouble()) {

        sequence = inputStream.readInt()
        note = inputStream.readString()
        source = inputStream.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(auditlink)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeInt(sequence)
        parcel.writeString(note)
        parcel.writeString(source)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<VehicleLocation> = object: Parcelable.Creator<VehicleLocation> {
                override fun createFromParcel(inputStream: Parcel): VehicleLocation {
                    return VehicleLocation(inputStream)
                }

                override fun newArray(i: Int): Array<VehicleLocation?> {
                    return arrayOfNulls(i)
                }
            }
    }
}
