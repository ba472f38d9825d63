package co.uk.zaltevel.android.auto

import androidx.car.app.CarAppService
import androidx.car.app.Session

class ZalteVelCarAppService : CarAppService() {
    override fun onCreateSession(): Session {
        // Each car session gets its own new ZalteVelCarSession instance.
        return ZalteVelCarSession()
    }
}
