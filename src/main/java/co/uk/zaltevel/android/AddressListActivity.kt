/*
 * Lists the user's saved addresses, with pull-to-refresh and a button to add one. onCreate finds
 * the views, gets the view model, sends adapter selections to AddressSelectAction, observes the
 * view model's addresses and error message, then starts a load. Results come back through
 * onAddressesLoaded or onLoadError. Both stop the refresh spinner and switch between the list and
 * the no-results layout. A non-cancelled result for request code 1 reloads the list.
 */
package co.uk.zaltevel.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.uk.zaltevel.android.adapters.AddressAdapter
import co.uk.zaltevel.android.base.BaseActivity
import app.account.model.UserAddress
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.viewModels.AddressListViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton

class AddressListActivity : BaseActivity() {


    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var addressRecyclerView: RecyclerView
    private lateinit var noResultsLayout: LinearLayout
    private lateinit var addressListAdd: FloatingActionButton
    private lateinit var addressAdaptor: AddressAdapter

    /**
     * Called from pull-to-refresh. The result arrives later through the observers, not as a return
     * value.
     */
    private fun reloadAddresses() {
        viewModel.loadAddresses()
    }

    /**
     * An empty list leaves the adapter's earlier rows untouched and hides them behind the
     * no-results layout.
     */
    private fun onAddressesLoaded(addresses: ArrayList<UserAddress>) {
        swipeRefreshLayout.isRefreshing = false
        if (addresses.isEmpty()) {
            showNoResults()
        } else {
            addressAdaptor.setAddresses(addresses)
            noResultsLayout.visibility = View.GONE
            swipeRefreshLayout.visibility = View.VISIBLE
        }
    }

    private lateinit var viewModel: AddressListViewModel

    private fun onLoadError(message: String?) {
        swipeRefreshLayout.isRefreshing = false
        showNoResults()
        // With no message from the view model, a generic apology is shown instead of an empty
        // dialog.
        if (message == null) {
            showInfoDialog(getString(R.string.generic_sorry_error), true)
        } else {
            UiUtils.showDialog(this@AddressListActivity, getString(R.string.info), message, true)
        }

    }

    private fun showNoResults() {
        noResultsLayout.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 is handled here. Any result other than RESULT_CANCELED, such as
        // RESULT_OK, triggers a reload.
        if (requestCode == 1 && Activity.RESULT_CANCELED != resultCode) {
            viewModel.loadAddresses()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // ViewModelProviders keeps this view model across configuration changes, so it outlives a
        // rotated activity instance.
        viewModel = ViewModelProviders.of(this).get(AddressListViewModel::class.java)
        addressAdaptor = AddressAdapter(this, arrayListOf(), null)
        // Selecting an address goes to AddressSelectAction, not to this activity's own methods.
        addressAdaptor.selectionSubject.subscribe(AddressSelectAction(this))

        swipeRefreshLayout = findViewById(R.id.swiperefresh)
        swipeRefreshLayout.setOnRefreshListener {
            reloadAddresses()
        }
        addressRecyclerView = findViewById(R.id.address_recycler_view)

        addressRecyclerView.layoutManager = LinearLayoutManager(this)
        addressRecyclerView.adapter = addressAdaptor

        noResultsLayout = findViewById(R.id.no_results)
        val noResultsMessage: TextView = findViewById(R.id.no_results_message)

        addressListAdd = findViewById(R.id.address_list_add)
        addressListAdd.setOnClickListener(AddressAddClickListener(this))

        // These observers use swipeRefreshLayout, the adapter and noResultsLayout, so they are
        // registered only after those fields are set. LiveData calls them only while the activity
        // is started.
        viewModel.addresses.observe(this, Observer(::onAddressesLoaded))
        viewModel.errorMessage.observe(this, Observer(::onLoadError))

        // This is the first load. Later loads come from pull-to-refresh or from onActivityResult.
        viewModel.loadAddresses()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // Here Up acts like Back, unlike the notifications screen, which calls finish.
            onBackPressed()
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
