/*
 * Declares the Room database with the single VehicleLocation table at schema version 1, and a
 * companion slot for the one shared instance that VehicleLocationRepository fills on first use.
 */
package co.uk.zaltevel.android.roomdb

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [VehicleLocation::class], version = 1)
abstract class ZalteVelDb: RoomDatabase() {

    abstract fun getVehicleLocationDao(): VehicleLocationDao

    companion object {

        /**
         * Volatile makes a value stored by setInstance on one thread visible to getInstance on
         * other threads.
         */
        @Volatile
        private var INSTANCE : ZalteVelDb? = null

        fun getInstance(): ZalteVelDb? {
            return INSTANCE
        }

        fun setInstance(INSTANCE: ZalteVelDb?) {
            Companion.INSTANCE = INSTANCE
        }
    }
}
