/*
 * Shows a screen listing discovery articles fetched by a remote request. onCreate sets up the
 * toolbar, logs an analytics event, shows the loading indicator and calls loadArticles, whose
 * result reaches onArticlesLoaded or onArticlesError on the main thread. The loading indicator's
 * visibility also marks the request as still outstanding. onPause cancels the subscription, and
 * onResume resends the request only while that indicator is showing.
 */
package co.uk.zaltevel.android.discoverycentre

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import app.api.DiscoveryAdsRequest
import api.model.response.ArticlesResponse
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DiscoveryCentreActivity : BaseActivity() {

    private lateinit var articlesRecycler: RecyclerView
    private lateinit var loadingIndicator: View

    /**
     * Kept so onPause can cancel the request and onResume can tell whether it has ended; null
     * until loadArticles first runs.
     */
    private var adsSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_discovery_centre)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Track help_discovery event
        CompositeEventTracker.getInstance(this).track("help_discovery", null)

        articlesRecycler = findViewById(R.id.article_list_recycler)
        loadingIndicator = findViewById(R.id.loading_indicator)

        // The indicator must be visible before the request starts, because onResume reads that
        // visibility to decide whether a cancelled request needs resending.
        showLoading(true)
        loadArticles()
    }

    private fun loadArticles() {
        // Retrieve the discovery articles for this app version and country
        val discoveryAds = DiscoveryAdsRequest(
                this@DiscoveryCentreActivity,
                "7.37.2.0",
                "GB")
        // Work runs on the IO scheduler and results return on the main thread, so both callbacks
        // can touch views directly.
        adsSubscription = discoveryAds.execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.onArticlesLoaded(it) }, { this.onArticlesError(it) })
    }

    private fun onArticlesLoaded(response: ArticlesResponse) {
        showLoading(false)

        if (response.isSuccess) {
            // A null or empty list leaves the recycler without an adapter, so the screen stays
            // blank with no message.
            if (response.articles != null && response.articles.size > 0) {
                val allArticles = ArrayList(response.articles.filter { it.isReleased })
                val adapter = DiscoveryCentreAdapter(this, allArticles)
                articlesRecycler.layoutManager = LinearLayoutManager(this)
                articlesRecycler.adapter = adapter
            }
        } else {
            // Shows the server's first error message when it exists and is non-empty, otherwise a
            // generic apology string.
            if (response.errors?.isNotEmpty() == true && response.errors.first().errorMessage.isNotEmpty()) {
                showInfoDialog(response.errors.first().errorMessage, false)
            } else {
                showInfoDialog(getString(R.string.generic_sorry_error), false)
            }
        }
    }

    private fun onArticlesError(error: Throwable) {
        if (isFinishing) {
            return
        }

        showLoading(false)
        // Display error message to user
        UiUtils.showThrowableMessage(this, error, false)
    }

    private fun showLoading(isLoading: Boolean) {
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
        articlesRecycler.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    public override fun onResume() {
        super.onResume()
        // A finished or failed request has already hidden the indicator, so only a cut-off request
        // passes. Pausing mid-request unsubscribes while the indicator is still visible, so
        // resuming reloads. After a successful load the indicator is gone, and nothing is resent.
        if (adsSubscription?.isUnsubscribed == true && loadingIndicator.visibility == View.VISIBLE) {
            loadArticles()
        }
    }

    public override fun onPause() {
        super.onPause()
        // If the request had not finished, onResume sends it again.
        adsSubscription?.unsubscribe()
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
