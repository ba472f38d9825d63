/*
 * Shows the tariff page for one parking zone. The activity starts only when the launching intent
 * carries a "zone" parcelable. It passes that zone on to a new ZoneTariffFragment under the same
 * key and puts the fragment in the container. Without the extra it finishes at once.
 */
package co.uk.zaltevel.android.zonetariffs

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.account.model.ParkingZone
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity

class ZoneTariffActivity : BaseActivity() {

    companion object {
        private val TAG = ZoneTariffActivity::class.simpleName
    }

    /**
     * Zone read from the intent; its only use is to be handed to the fragment's arguments.
     */
    private var currentZone: ParkingZone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zone_tariff)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent != null && intent.hasExtra("zone")) {
            if (intent.hasExtra("zone")) {
                currentZone = intent.getParcelableExtra("zone")
            }

            val fragment = ZoneTariffFragment()
            val args = Bundle()
            args.putParcelable("zone", currentZone)

            fragment.arguments = args

            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, null)
                    .commit()
        } else {
            // With no zone there is nothing to show, so the activity closes before any fragment is
            // added.
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes this activity, which returns to whatever started it.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
