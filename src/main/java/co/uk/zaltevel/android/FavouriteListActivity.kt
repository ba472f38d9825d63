/*
 * Shows the user's favourites in a pull-to-refresh list, with a progress view while loading and an
 * empty view when there is nothing to show. The activity asks the view model to load, and two
 * observers react: one to an error message and one to the list. Each hides progress, ends the
 * refresh spinner and stops the page-load trace. A result from a launched screen either patches
 * one favourite in place or triggers a full reload.
 */
package co.uk.zaltevel.android

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.uk.zaltevel.android.adapters.FavouriteAdapter
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.performance.PageLoadTrace
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.viewModels.FavouritesListViewModel
import com.google.android.material.snackbar.Snackbar
import co.uk.zaltevel.android.utils.ConnectionUtils
import app.account.model.ParkingSession

class FavouriteListActivity : BaseActivity() {

    @Keep
    companion object {
        const val defaultFlag = 0
    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: LinearLayout
    private lateinit var favouriteAdapter: FavouriteAdapter
    private lateinit var loadTrace: PageLoadTrace

    /**
     * Created lazily on first access and scoped to this activity, so its LiveData survives
     * configuration changes.
     */
    private val viewModel by viewModels<FavouritesListViewModel>()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favourite_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        CompositeEventTracker.getInstance(this).track("account_favourites", null)
        loadTrace = PageLoadTrace("favourite_list_activity_page_load")
        emptyView = findViewById(R.id.no_results)

        findViewById<TextView>(R.id.progress_status_message).apply {
            setText(R.string.progress_favourites)
        }

        // set up listeners
        favouriteAdapter = FavouriteAdapter(arrayListOf()).apply {
            clickSubject.subscribe(FavouriteSelectionListener(this@FavouriteListActivity))
        }

        // populate views
        recyclerView = findViewById<RecyclerView>(R.id.favourite_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@FavouriteListActivity)
            adapter = favouriteAdapter
        }

        // observe events:
        viewModel.errorField.observe(this) { errorMessage ->
            loadTrace.stop()
            setProgressVisible(false)
            // swipeRefreshLayout is assigned only further down in onCreate. This works because
            // LiveData delivers to this owner only once it is started, after onCreate returns, and
            // an earlier delivery would throw on the unset lateinit.
            swipeRefreshLayout.isRefreshing = false
            setContentVisible(false)
            UiUtils.showDialog(this, getString(R.string.info), errorMessage ?: getString(R.string.generic_sorry_error), true)
        }

        viewModel.favouritesField.observe(this) { favourites ->
            setProgressVisible(false)
            swipeRefreshLayout.isRefreshing = false
            // Null and an empty list both show the empty view. Only a non-empty list reaches the
            // adapter, which reloadFavourites cleared before loading.
            if (favourites.isNullOrEmpty()) {
                setContentVisible(false)
            } else {
                setContentVisible(true)
                favouriteAdapter.setfavourites = favourites
            }
            loadTrace.stop()
        }

        swipeRefreshLayout = findViewById(R.id.swiperefresh)

        swipeRefreshLayout.setOnRefreshListener(RefreshFavouritesListener(this))

        // When offline at start, no load is requested and the trace is never started, so neither
        // observer fires until something else asks for a load.
        if (ConnectionUtils.isConnected(this)) {
            loadTrace.start()
            reloadFavourites(true)
        } else {
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
        }
    }

    /**
     * Progress and content exclude each other. Hiding progress shows the refresh layout but still
     * leaves both the list and the empty view hidden until setContentVisible picks one.
     */
    private fun setProgressVisible(visible: Boolean) {
        findViewById<View>(R.id.progress_status).visibility = if (visible) View.VISIBLE else View.GONE
        swipeRefreshLayout.visibility = if (visible) View.GONE else View.VISIBLE
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.GONE
    }

    /**
     * Exactly one of the list and the empty view is shown. The refresh layout follows the list, so
     * with no content it is hidden too.
     */
    private fun setContentVisible(visible: Boolean) {
        swipeRefreshLayout.visibility = if (visible) View.VISIBLE else View.GONE
        recyclerView.visibility = if (visible) View.VISIBLE else View.GONE
        emptyView.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /**
     * Clears the adapter first so old rows don't reappear when content is shown again. With
     * showProgress false, the refresh layout stays visible while the list area stays blank until a
     * result arrives.
     */
    fun reloadFavourites(showProgress: Boolean) {
        favouriteAdapter.setfavourites = arrayListOf()
        setProgressVisible(showProgress)
        viewModel.loadFavourites()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checked in order: an "UpdatedFavourite" extra wins over a result code of 1, which is
        // treated as a deletion. Any other return, including no data, reloads everything.
        when {
            (data != null) && data.hasExtra("UpdatedFavourite") -> {
                UiUtils.showSnackbar(findViewById(R.id.root_layout), getString(R.string.message_favourite_edited), Snackbar.LENGTH_SHORT, null)

                val favourite = data.getParcelableExtra<ParkingSession>("UpdatedFavourite")
                // updateFavourite is keyed by the id as a string and returns whether it applied
                // the change. A missing parcel or a false result falls back to a full reload with
                // progress.
                val success = favourite?.let { viewModel.updateFavourite(it.id.toString(), it) } ?: false
                if (!success) {
                    reloadFavourites(true)
                }
            }

            resultCode == 1 -> {
                UiUtils.showSnackbar(findViewById(R.id.root_layout), getString(R.string.message_favourite_deleted), Snackbar.LENGTH_SHORT, null)
                reloadFavourites(true)
            }

            else -> reloadFavourites(true)
        }
    }

}
