/*
 * Shows the user's connected accounts, reloaded from the server on each resume through
 * GetProfileRequest and rendered into a RecyclerView, or an empty-state view when the list is
 * absent or empty. Taps on an account pass from the adapter's selectionSubject to one shared
 * ConnectedProviderOpenAction, and a button opens ScanQRCodeActivity to add a connection. The load
 * subscription is kept so that onPause can cancel it, which stops callbacks from updating views
 * after the screen has paused.
 */
package co.uk.zaltevel.android.connectedAccounts

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.model.Connection
import api.model.response.ProviderListResponse
import app.api.GetProfileRequest
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.binding.ConnectedAccountsBinding
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class ConnectedAccountsActivity : BaseActivity() {
    /**
     * One action instance serves every adapter that showConnectedAccounts creates.
     */
    private val accountClickObserver: Action1<Connection> = ConnectedProviderOpenAction(this)
    private lateinit var binding: ConnectedAccountsBinding
    private lateinit var eventTracker: CompositeEventTracker
    /**
     * Replaced on each onResume and cancelled in onPause.
     */
    private var providersSubscription: Subscription? = null

    // <editor-fold defaultstate="collapsed" desc="Display, in progress">
    override fun showProgress(show: Boolean) {
        val binding = binding.progressLayout
        binding.progressLayout.visibility = if (show) View.VISIBLE else View.GONE
        this.binding.mainContent.visibility = if (show) View.GONE else View.VISIBLE
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Display connected accounts">
    private fun showConnectedAccounts(providers: ArrayList<Connection>?) {
        // mainContent here is the list itself, so the empty state hides the list instead of
        // showing it empty.
        if (providers == null || providers.isEmpty()) {
            binding.mainContent.visibility = View.GONE
            binding.noAccounts.visibility = View.VISIBLE
        } else {
            // A new adapter and layout manager are built on each load, and the click action is
            // subscribed to the new adapter's subject.
            val adapter = ConnectedAccountsAdapter(this, providers)
            adapter.selectionSubject.subscribe(accountClickObserver)
            binding.mainContent.layoutManager = LinearLayoutManager(this)
            binding.mainContent.adapter = adapter
            binding.mainContent.visibility = View.VISIBLE
            binding.noAccounts.visibility = View.GONE
        }
    }
    // </editor-fold>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ConnectedAccountsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        eventTracker = CompositeEventTracker.getInstance(this)
        // Both events are tracked on every creation, including recreation after a configuration
        // change.
        eventTracker.track("open_connected_accounts_screen", null)
        eventTracker.track("account_connected_vehicles", null)
        findViewById<View>(R.id.scan_qr_code_button).setOnClickListener { startActivity(Intent(this, ScanQRCodeActivity::class.java)) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Load the providers from the server
        showProgress(true)
        providersSubscription = GetProfileRequest(this)
            .execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ `object` ->
                val providersResponse = `object` as ProviderListResponse
                // Progress is hidden first because doing so makes mainContent visible;
                // showConnectedAccounts then hides it again if there is nothing to show.
                showProgress(false)
                if (providersResponse.isSuccess) {
                    showConnectedAccounts(providersResponse.providers)
                } else if (providersResponse.errors != null && providersResponse.errors.isNotEmpty()) {
                    showInfoDialog(providersResponse.errors[0]?.errorMessage, true)
                    showConnectedAccounts(null)
                } else {
                    UiUtils.showThrowableMessage(this, null, true)
                    showConnectedAccounts(null)
                }
            }, { throwable ->
                showProgress(false)
                showConnectedAccounts(null)
                UiUtils.showThrowableMessage(this, throwable, true)
            })
    }

    override fun onPause() {
        // Unsubscribing before calling super stops a pending load from calling showProgress or
        // showing dialogs once the activity is paused.
        providersSubscription?.unsubscribe()
        super.onPause()
    }

    companion object {
        const val defaultValue = 0
    }
}
