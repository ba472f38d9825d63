/*
 * Shows a paged list of receipts fetched with RatesRequest, loading another page when the user
 * scrolls to the bottom and starting again from the first page on swipe-to-refresh.
 * requestReceipts is the one place that starts a load: it checks the loading and reachedEnd flags,
 * increments pageNumber and runs the request off the main thread. It then passes the result to
 * handleResponse, which adds items to the adapter or shows the empty view or an error dialog. The
 * scroll listener, the refresh handler, the response handler and the lifecycle callbacks all share
 * pageNumber, loading and reachedEnd. A failure or cancellation moves pageNumber back by one so
 * the next call asks for the same page again.
 */
package co.uk.zaltevel.android

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.annotation.Keep
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.RatesRequest
import api.model.response.SessionsResponse
import co.uk.zaltevel.android.adapters.ReceiptAdapter
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.dialogs.CorporateUpsellDialog
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.viewModels.ErrorViewModel
import co.uk.zaltevel.android.widgets.CorporateUpsellBanner
import rx.Subscription
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers

class VatReceiptListActivity : BaseActivity() {

    @Keep
    companion object {
        /**
         * pageNumber starts here and is incremented before each request, so the first page
         * requested is 1.
         */
        const val INITIAL_PAGE = 0

        private fun loadNextPage(activity: VatReceiptListActivity) {
            // The guards are in requestReceipts, so this can be called on every qualifying scroll
            // event without starting a second request.
            activity.requestReceipts()
        }

        private fun onRefresh(activity: VatReceiptListActivity) {
            // The swipe spinner is hidden at once; progress is shown through progressStatusView
            // and the adapter's progress item instead.
            activity.swipeRefresh.isRefreshing = false
            // A refresh during a load is ignored, so the pending page can't land in a cleared
            // list.
            if (!activity.loading) {
                activity.reachedEnd = false
                // With pageNumber reset to 0 and reachedEnd cleared, the following requestReceipts
                // asks for page 1 again.
                activity.pageNumber = INITIAL_PAGE
                activity.adapter.clearItems()
                activity.emptyView.visibility = View.GONE
                activity.recyclerView.visibility = View.VISIBLE
                activity.progressStatusView.visibility = View.VISIBLE
                activity.requestReceipts()
            }
        }

        private fun handleResponse(listActivity: VatReceiptListActivity, response: SessionsResponse) {
            if (listActivity.isFinishing) return

            // hideLoading clears the loading flag and removes the progress row before any branch
            // runs, including the error branches.
            listActivity.hideLoading()

            if (response.isSuccess) {
                val newReceipts = response.sessions
                if (newReceipts.isNullOrEmpty()) {
                    // Empty page: either no receipts at all or the end of the list
                    if (listActivity.pageNumber == 1) {
                        // No receipts, display empty warning
                        listActivity.emptyView.visibility = View.VISIBLE
                        listActivity.recyclerView.visibility = View.GONE
                    } else {
                        // Reached end, stop paginating
                        listActivity.reachedEnd = true
                        // This undoes the increment from requestReceipts so pageNumber names the
                        // last non-empty page; reachedEnd then makes later calls return early
                        // until a refresh.
                        listActivity.pageNumber--
                    }
                } else {
                    // Still have receipts to show?
                    listActivity.recyclerView.visibility = View.VISIBLE
                    listActivity.emptyView.visibility = View.GONE
                    // Items are appended, so pages build up in request order until a refresh
                    // clears them.
                    listActivity.adapter.addItems(newReceipts)
                }
            } else {
                // Request not success
                // Show error message from the list
                var showErrorMessage: String? = null
                val errors = response.errors
                // Only the first error is used; if its message is empty, control falls through to
                // the generic text.
                if (errors != null && errors.size > 0) {
                    val error = errors[0]
                    val errorMessage = error.errorMessage
                    if (errorMessage.isNotEmpty()) {
                        showErrorMessage = errorMessage
                        UiUtils.showDialog(listActivity,
                            listActivity.getString(R.string.info),
                            showErrorMessage, true
                        )
                        // Returning here keeps the generic dialog from also being shown.
                        return
                    }
                }
                // Fallback
                showErrorMessage = listActivity.getString(R.string.generic_sorry_error)
                UiUtils.showDialog(listActivity,
                    listActivity.getString(R.string.info),
                    showErrorMessage, true
                )
            }
        }

        private class PaginationScrollListener(
                private val manager: LinearLayoutManager,
                private val activity: VatReceiptListActivity) : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls count. For example, 10 items with 6 visible from position
                // 4 gives 6 + 4 = 10, which meets the total, so the next page is requested.
                if (dy > 0) {
                    val visibleItemCount = manager.childCount
                    val totalItemCount = manager.itemCount
                    val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                        loadNextPage(activity)
                    }
                }
            }
        }
    }

    /**
     * Number of the last page requested, where 0 means nothing has been requested yet.
     */
    private var pageNumber = INITIAL_PAGE
    /**
     * True from the start of a request until hideLoading runs, and it blocks overlapping requests.
     */
    private var loading = false
    /**
     * Set when an empty page other than page 1 arrives, and it stops paging until a refresh resets
     * it.
     */
    private var reachedEnd = false

    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: LinearLayout
    private lateinit var progressStatusView: LinearLayout
    private lateinit var adapter: ReceiptAdapter

    private lateinit var corporateBanner: CorporateUpsellBanner

    private val viewModel: ErrorViewModel by viewModels()

    /**
     * Kept so that onPause can cancel a running request.
     */
    private var subscription: Subscription? = null

    private fun requestReceipts() {
        if (loading || reachedEnd) {
            return
        }
        // Setting the flag first makes any scroll event during this request return early.
        loading = true
        adapter.addProgressItem()
        pageNumber++

        // 2. Run request
        val results = MutableLiveData<SessionsResponse?>()
        // The result goes through LiveData observed with this activity as owner, so handleResponse
        // runs only while the activity is active.
        subscription = RatesRequest(viewModel.getApplication(),
            pageNumber,
            PaymentDefaults.helper.getDefaultCount().toString())
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ data: SessionsResponse? ->
                    results.value = data
                }) { e: Throwable ->
                    hideLoading()
                    // Rolling back means the next attempt asks for the same page; the error goes
                    // to the view model, where VatReceiptErrorObserver watches it.
                    pageNumber--
                    viewModel.setError(e)
                }

        // 3. Handle response
        results.observe(this, { response: SessionsResponse? -> handleResponse(this, response!!) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        CompositeEventTracker.getInstance(this).track("account_receipts", null)

        corporateBanner = findViewById(R.id.corporate_banner)

        emptyView = findViewById(R.id.no_results)
        progressStatusView = findViewById(R.id.progress_status)
        // The full-screen progress stays visible until the first response or error calls
        // hideLoading.
        progressStatusView.visibility = View.VISIBLE

        val layoutManager = LinearLayoutManager(this)
        recyclerView = findViewById(R.id.receipt_view_recycler)
        recyclerView.layoutManager = layoutManager
        // Loads the next page once the last item becomes visible
        recyclerView.addOnScrollListener(PaginationScrollListener(layoutManager, this))
        adapter = ReceiptAdapter()
        adapter.itemClicks.subscribe(VatReceiptOpenAction(this))
        recyclerView.adapter = adapter

        swipeRefresh = findViewById(R.id.swipe_container)
        swipeRefresh.setOnRefreshListener { onRefresh(this) }

        viewModel.errorLiveData.observe(this, VatReceiptErrorObserver(this))

        // Corp upsell
        corporateBanner.setOnBannerClickListener(object : Function0<Unit> {
            override fun invoke() {
                val dialog = CorporateUpsellDialog()
                dialog.showNow(supportFragmentManager, CorporateUpsellDialog::class.java.simpleName)
            }
        })

        // The event is tracked only if the banner is already visible when the activity is created.
        if (corporateBanner.getVisibility() == View.VISIBLE) {
            CompositeEventTracker.getInstance(applicationContext).track("corp_upsell_receipt_shown", null)
        }
    }

    private fun hideLoading() {
        progressStatusView.visibility = View.GONE
        loading = false
        adapter.removeProgressItem()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        when (itemId) {
            // The toolbar's up arrow simply closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Unsubscribing drops the pending result, so the loading state is cleared and the page
        // increment is undone; onResume then requests that page again.
        if (loading) {
            subscription?.unsubscribe()
            hideLoading()
            pageNumber--
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume this loads page 1. On later resumes it requests the next page unless
        // a load is running or the end has been reached.
        requestReceipts()
    }
}
