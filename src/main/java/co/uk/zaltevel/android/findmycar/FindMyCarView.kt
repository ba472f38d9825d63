package co.uk.zaltevel.android.findmycar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.account.model.ParkingSession2
import app.account.model.ParkingZone
import app.api.ZoneFromZoneNumberTask
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.roomdb.VehicleLocation
import co.uk.zaltevel.android.roomdb.VehicleLocationRepository
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * What the find-my-car screens share: the session, its zone and the vehicle location saved for
 * the session's audit link (null until one is saved).
 */
class FindMyCarView(application: Application) : AndroidViewModel(application) {

    val parkingSession = MutableLiveData<ParkingSession2>()
    val parkingZone = MutableLiveData<ParkingZone>()
    val vehicleLocation = MutableLiveData<VehicleLocation?>()

    /**
     * NONE while the saved location is read, DEFAULT once it is known, EMPTY (with the message)
     * when the zone cannot be loaded.
     */
    val status = MutableLiveData<Result>()

    private val repository = VehicleLocationRepository(application)

    fun load(session: ParkingSession2) {
        parkingSession.value = session
        status.value = Result.NONE
        repository.getVehicleLocation(session.auditLink!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                vehicleLocation.value = it
                status.value = Result.DEFAULT
            }, FindMyCarOwnerErrorHandler(this))
        ZoneFromZoneNumberTask(getApplication(), session.zoneNumber!!, session.countryCode ?: "GB")
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> response.zone?.let { parkingZone.value = it } }, FindMyCarStatusErrorHandler(status))
    }
}
