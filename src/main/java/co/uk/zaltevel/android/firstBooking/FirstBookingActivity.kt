/*
 * Hosts the first-booking navigation flow for a ParkingZone passed in the intent extra "Zone", and
 * closes at once when that extra is missing. On creation it tags crash reports with the zone's id
 * and number, hands the zone to the activity-scoped view model and sets up the toolbar with an up
 * button. Up either closes the activity or steps back, depending on the current nav destination,
 * and activity results are passed on to a fragment inside the nav host.
 */
package co.uk.zaltevel.android.firstBooking

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.account.model.ParkingZone

class FirstBookingActivity : BaseActivity() {

    private val viewModel: FirstBookingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_first_booking)

        val zone = intent?.getParcelableExtra<ParkingZone>("Zone")

        zone?.let {
            FirebaseCrashlytics.getInstance().setCustomKey("ZoneId", zone.zoneId)
            FirebaseCrashlytics.getInstance().setCustomKey("ZoneNumber", zone.zoneNumber)

            viewModel.loadDataIntoModel(it)

            setSupportActionBar(findViewById(R.id.toolbar))

            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // The view model outlives a configuration change, so a recreated activity finds
            // initialData already set and does not fetch it again.
            if (viewModel.initialData.value == null) {
                viewModel.loadInitialData()
            }
        } ?: run {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            with(findNavController(R.id.nav_host_fragment)) {
                // On the location screen, the flow's entry point here, up ends the activity; on
                // any later screen it goes through the normal back handling instead.
                if (this.currentDestination != null && this.currentDestination?.id == R.id.firstBookingLocationFragment) {
                    finish()
                } else {
                    onBackPressed()
                }
            }
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // forwards the result to the fragment shown in the nav host
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the first fragment reached this way gets the result. If the activity's first
        // fragment is not a NavHostFragment, or the nav host has no child, nothing is forwarded.
        supportFragmentManager.fragments.firstOrNull()?.let {
            (it as? NavHostFragment)?.childFragmentManager?.fragments?.firstOrNull()?.let { fragment ->
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
