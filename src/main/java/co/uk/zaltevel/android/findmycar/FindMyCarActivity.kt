package co.uk.zaltevel.android.findmycar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.model.Result

/**
 * Find my car for one session: the location screen when a vehicle location is saved for the
 * session, otherwise the screen that sets it. The screens share FindMyCarView.
 */
class FindMyCarActivity : BaseActivity() {

    @Keep
    companion object {
        /**
         * onCreate needs the session under "tag_session", or the screen closes at once.
         */
        fun createIntent(context: Context, session: ParkingSession2): Intent =
            Intent(context, FindMyCarActivity::class.java).putExtra("tag_session", session)

        /**
         * The toolbar shows the label of the screen being shown.
         */
        @JvmStatic
        fun handleDestinationChanged(activity: FindMyCarActivity, navController: NavController, destination: NavDestination, args: Bundle?) {
            activity.supportActionBar?.title = destination.label
        }
    }

    private val viewModel: FindMyCarView by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_my_car)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val session = intent.getParcelableExtra<ParkingSession2>("tag_session")
        if (session == null) {
            finish()
            return
        }
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        navController.addOnDestinationChangedListener(FindMyCarNavListener(this))
        // The first screen is picked once the saved location has been read.
        viewModel.status.observe(this) { status ->
            if (Result.DEFAULT == status) {
                val graph = navController.navInflater.inflate(R.navigation.nav_find_my_car)
                graph.startDestination = if (viewModel.vehicleLocation.value != null) R.id.findMyCarViewFragment else R.id.findMyCarSetFragment
                navController.graph = graph
            }
        }
        viewModel.load(session)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
