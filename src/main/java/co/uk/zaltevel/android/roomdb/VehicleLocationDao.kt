/*
 * Declares the Room queries on vehicle_location: all rows as LiveData, a lookup by key, a row
 * count, an insert that replaces any row with the same auditlink, an update, and a bulk delete by
 * auditlink. Room generates the implementation from these annotations.
 */
package co.uk.zaltevel.android.roomdb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface VehicleLocationDao {

    @Query("SELECT * FROM vehicle_location")
    fun observeAll(): LiveData<List<VehicleLocation>>

    /**
     * Returns null when no row has that auditlink.
     */
    @Query("SELECT * FROM vehicle_location WHERE auditlink = :auditLink LIMIT 1")
    fun findByAuditLink(auditLink: String): VehicleLocation?

    @Query("SELECT COUNT(auditlink) FROM vehicle_location")
    fun count(): Int

    /**
     * Returns the row id of the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vehicleLocation: VehicleLocation): Long

    /**
     * The row is matched by primary key, and the call returns the number of rows changed, or zero
     * when none match.
     */
    @Update
    fun update(vehicleLocation: VehicleLocation): Int

    @Query("DELETE FROM vehicle_location WHERE auditlink IN (:auditLinks)")
    fun deleteByAuditLinks(auditLinks: List<String>): Int
}
