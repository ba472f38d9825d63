/*
 * Exposes VehicleLocationDao calls as RxJava 1 Observables over a ZalteVelDb that is shared
 * through the ZalteVelDb companion. getVehicleLocation wraps the lookup in Observable.create. The
 * static subscribe helpers each run one DAO call, emit its result and complete, so callers can
 * build their own Observables from them. No scheduler is chosen here, so each DAO call runs on the
 * subscribing thread, and by default Room rejects queries made on the main thread.
 */
package co.uk.zaltevel.android.roomdb

import android.app.Application
import androidx.room.Room
import rx.Observable
import rx.Subscriber

open class VehicleLocationRepository(application: Application) {

    private val dao: VehicleLocationDao

    private val database: ZalteVelDb

    /**
     * Emits the matching row, or null when there is none, and then completes. The query runs again
     * on every subscription.
     */
    private fun subscribeGet(repository: VehicleLocationRepository, aLink: String, subscriber: Subscriber<in VehicleLocation?>) {
        subscriber.onNext(repository.dao.findByAuditLink(aLink))
        subscriber.onCompleted()
    }

    open fun getVehicleLocation(auditLink: String): Observable<VehicleLocation?> {
        return Observable.create { subscriber -> subscribeGet(this@VehicleLocationRepository, auditLink, subscriber) }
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

    companion object {

        @JvmStatic
        fun subscribeUpdate(repository: VehicleLocationRepository, vehicleLocation: VehicleLocation, subscriber: Subscriber<in Int>) {
            // Emits the number of rows updated, which is zero when no row has that auditlink.
            subscriber.onNext(repository.dao.update(vehicleLocation))
            subscriber.onCompleted()
        }

        @JvmStatic
        fun subscribeDeleteByAuditLinks(repository: VehicleLocationRepository, auditLinks: List<String>, subscriber: Subscriber<in Int>) {
            // Emits the count of rows deleted, which leaves out auditlinks that have no row.
            subscriber.onNext(repository.dao.deleteByAuditLinks(auditLinks))
            subscriber.onCompleted()
        }

        @JvmStatic
        fun subscribeCount(repository: VehicleLocationRepository, subscriber: Subscriber<in Int>) {
            subscriber.onNext(repository.dao.count())
            subscriber.onCompleted()
        }

        @JvmStatic
        fun subscribeInsert(repository: VehicleLocationRepository, vehicleLocation: VehicleLocation, subscriber: Subscriber<in VehicleLocation>) {
            val id: Long = repository.dao.insert(vehicleLocation)
            // The emitted object carries its row id in sequence. toInt keeps only the low 32 bits,
            // so ids above Int.MAX_VALUE wrap around.
            vehicleLocation.sequence = id.toInt()
            subscriber.onNext(vehicleLocation)
            subscriber.onCompleted()
        }
    }
}
