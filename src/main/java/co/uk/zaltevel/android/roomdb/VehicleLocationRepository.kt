package co.uk.zaltevel.android.roomdb

import android.app.Application
import androidx.room.Room

open class VehicleLocationRepository(application: Application) {

    private val dao: VehicleLocationDao

    private val database: ZalteVelDb

    /**
     * These helpers call the DAO on the calling thread. The builder below does not allow
     * main-thread queries, so Room rejects them there.
     */
    private fun subscribeUpdate(repository: VehicleLocationRepository, vehicleLocation: VehicleLocation, subscriber: r.l_2<in Int>) {
        subscriber.g(repository.dao.update(vehicleLocation))
        subscriber.d()
    }

    private fun subscribeGet(repository: VehicleLocationRepository, aLink: String, subscriber: r.l_2<in VehicleLocation?>) {
        subscriber.g(repository.dao.findByAuditLink(aLink))
        subscriber.d()
    }

    /**
     * Passes on null when no row has this audit link.
     */
    open fun getVehicleLocation(auditLink: String): r.f<VehicleLocation?> {
        return r.f.c { subscriber -> subscribeGet(this@VehicleLocationRepository, auditLink, subscriber) }
    }

    private fun subscribeDeleteByAuditLinks(repository: VehicleLocationRepository, auditLinks: List<String>, subscriber: r.l_2<in Int>) {
        subscriber.g(repository.dao.deleteByAuditLinks(auditLinks))
        subscriber.d()
    }

    private fun subscribeCount(repository: VehicleLocationRepository, subscriber: r.l_2<in Int>) {
        subscriber.g(repository.dao.count())
        subscriber.d()
    }

    /**
     * The returned rowid is copied into sequence; toInt truncates ids beyond the Int range.
     */
    private fun subscribeInsert(repository: VehicleLocationRepository, vehicleLocation: VehicleLocation, subscriber: r.l_2<in VehicleLocation>) {
        val id: Long = repository.dao.insert(vehicleLocation)
        vehicleLocation.sequence = id.toInt()
        subscriber.g(vehicleLocation)
        subscriber.d()
    }

    /**
     * Reuses the database held by ZalteVelDb, otherwise builds "zaltevel_database" from the
     * application context and stores it so later repositories share it.
     */
    init {
        database = ZalteVelDb.getInstance()
                ?: synchronized(ZalteVelDb.Companion) {
                    val instance = Room
                            .databaseBuilder(application.applicationContext, ZalteVelDb::class.java,
                                    "zaltevel_database")
                            .build()
                    ZalteVelDb.setInstance(instance)
                    return@synchronized instance

                }
        dao = database.getVehicleLocationDao()
        dao.observeAll()
    }
}
