/*
 * Lets the user choose a refund reason for a parking session. onCreate starts two independent Rx
 * requests that run on the io scheduler and deliver on the main thread. One loads operator details
 * into the hasOperatorName and canRefundUnrefundable flags; the other loads the reasons into a
 * RecyclerView. Tapping a reason card emits through the adapter's cardClickedListener into
 * onReasonSelected, which logs an analytics event and opens a detail screen chosen by route id and
 * reason id. Because the two requests race, a reason can be tapped while both flags are still
 * null. onDestroy unsubscribes from both requests.
 */
package co.uk.zaltevel.android.refunds

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.model.ParkingSession2
import app.account.model.RefundReason
import api.model.response.GetOperatorDetailsResponse
import api.model.response.RefundReasonsResponse
import app.api.OperatorDetailsRequest
import app.api.manager.request.OperatorIdTask
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.RefundReasonAdapter
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.model.DisputeReason
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.RefundSessionCardView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale

class RefundReasonActivity : BaseActivity() {

    private lateinit var session: ParkingSession2
    private lateinit var reasonsChoiceLayout: LinearLayout
    private lateinit var noReasonsLayout: LinearLayout
    private lateinit var reasonsListRecycler: RecyclerView
    private lateinit var loadingIndicator: View
    /**
     * Both subscriptions are kept so that onDestroy can cancel them.
     */
    private var reasonsSubscription: Subscription? = null
    private var operatorSubscription: Subscription? = null

    // Presence of operator name on Operator Details response determines whether we allow refunds
    // to continue or not.
    private var hasOperatorName: Boolean? = null

    // Operator-specific choice about the possibility of refunding sessions for which operators have
    // flagged their sessions as "unrefundable".
    private var canRefundUnrefundable: Boolean? = null

    // Analytics
    private lateinit var eventTracker: CompositeEventTracker

    @Keep
    companion object {
        fun createIntent(context: Context, session: ParkingSession2): Intent =
                Intent(context, RefundReasonActivity::class.java).putExtra("session", session)
    }

    private val tag: String? = RefundReasonActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.refund_reason_activity)
        UiUtils.setupToolbar(this, findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val dateFormatter = SimpleDateFormat(getString(R.string.simple_date_format_date), Locale.getDefault())
        eventTracker = CompositeEventTracker.getInstance(this)

        if (intent == null || !intent.hasExtra("session")) {
            finish()
            return
        }

        session = intent.getParcelableExtra("session")!!
        reasonsChoiceLayout = findViewById(R.id.reasons_choice_layout)
        noReasonsLayout = findViewById(R.id.no_reasons_layout)
        reasonsListRecycler = findViewById(R.id.reasons_list_recycler)
        loadingIndicator = findViewById(R.id.loading_indicator)
        val sessionCard = findViewById<RefundSessionCardView>(R.id.session_card)

        sessionCard.bindSession(session)

        // Setup view and attempt to load the operator details:
        setLoading(true)
        // The !! throws if the session carries no operator id, so an operator id is a precondition
        // for opening this screen.
        val operatorId = session.operatorId!!.toInt()
        operatorSubscription = OperatorDetailsRequest(this, operatorId)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.onOperatorDetailsLoaded(it) },
                        { this.onOperatorDetailsError(it) })

        // Attempt to load the refund reasons:
        setLoading(true)
        // Both requests call setLoading(true), but whichever response arrives first calls
        // setLoading(false). The indicator therefore only tracks the first completion, and the
        // second request may still be in flight when the list shows.
        reasonsSubscription = OperatorIdTask(this@RefundReasonActivity, Integer.valueOf(session.operatorId))
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.onReasonsLoaded(it) },
                        { this.onReasonsError(it) })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up navigation behaves exactly like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unsubscribing stops late results from reaching views once the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        reasonsSubscription?.unsubscribe()
        operatorSubscription?.unsubscribe()
    }

    /**
     * There are three outcomes. A successful response with a non-empty list fills the recycler. A
     * successful response with a null or empty list shows the no-reasons layout. A failed response
     * shows the no-reasons layout plus a dialog.
     */
    private fun onReasonsLoaded(response: RefundReasonsResponse) {
        setLoading(false)
        if (response.isSuccess) {
            if (response.reasons == null || response.reasons.isEmpty()) {
                showNoReasons()
            } else {
                val adapter = RefundReasonAdapter(response.reasons, this)
                reasonsListRecycler.layoutManager = LinearLayoutManager(this)
                // Each card tap emits the tapped RefundReason, and that is the only path into
                // onReasonSelected.
                adapter.cardClickedListener.subscribe { onReasonSelected(it) }
                reasonsListRecycler.adapter = adapter
            }
        } else {
            // The server's first error message is shown only if the errors list has at least one
            // entry and that message is non-empty. Otherwise the generic sorry text is used.
            if (response.errors != null && response.errors.size > 0 && response.errors[0].errorMessage.isNotEmpty()) {
                showNoReasons()
                showInfoDialog(response.errors[0].errorMessage, false)
            } else {
                showNoReasons()
                showInfoDialog(getString(R.string.generic_sorry_error), false)
            }
        }
    }

    private fun onOperatorDetailsLoaded(response: GetOperatorDetailsResponse) {
        setLoading(false)
        if (response.isSuccess) {
            // Both flags stay null until this succeeds. onReasonSelected stops only on a false
            // hasOperatorName and routes on canRefundUnrefundable == true, so null lets a reason on.
            canRefundUnrefundable = response.operatorDetails?.canRefundUnrefundable
            // isNullOrEmpty is also true when operatorDetails itself is null. A successful
            // response without details therefore sets false and blocks every reason selection.
            hasOperatorName = !response.operatorDetails?.name.isNullOrEmpty()
        } else {
            // If the response fails with no usable message, no dialog is shown and both flags stay
            // null.
            if (response.errors != null && response.errors.size > 0 && response.errors[0].errorMessage.isNotEmpty()) {
                showInfoDialog(response.errors[0].errorMessage, false)
            }
        }
    }

    /**
     * The error itself is not shown. The flags stay null, so reason selection continues as if the
     * operator allowed it.
     */
    private fun onOperatorDetailsError(error: Throwable?) {
        if (!isFinishing) setLoading(false)
    }

    /**
     * The isFinishing check stops views from being updated while the screen is closing.
     */
    private fun onReasonsError(error: Throwable?) {
        if (!isFinishing) {
            setLoading(false)
            showNoReasons()
            UiUtils.showThrowableMessage(this, error, false)
        }
    }

    /**
     * Routing works as follows. Route 1 opens the overcharged screen for OVERCHARGED and the
     * unrefundable screen for any other reason. Route 2 opens the wrong-vehicle screen. Any other
     * route opens the unrefundable screen when canRefundUnrefundable is true. Otherwise it picks a
     * screen by reason id, and any id other than OVERCHARGED, PAID_TWICE or PARKED_WRONG_LOCATION
     * opens nothing. Every started screen receives the session and a RefundReason built from the
     * selected one.
     */
    private fun onReasonSelected(refundReason: RefundReason) {
        // Only an explicit false blocks the selection, and it does so silently. A null value,
        // before or after a failed details load, lets the selection proceed.
        if (hasOperatorName == false) {
            return
        }

        // Tracking
        val properties = EventPropertiesBuilder()
        properties.putString("Zone number", session.zoneNumber)
        properties.putString("Reason", refundReason.description)
        // The event is logged before routing, so it is also recorded for selections that end up
        // starting no screen.
        eventTracker.track("refund_centre_reason_selected", properties.params)

        when (refundReason.route.id) {
            1 -> {
                if (refundReason.id == DisputeReason.OVERCHARGED.value) {
                    startActivity(Intent(this, RefundReasonOverchargedActivity::class.java)
                            .putExtra("session", session)
                            .putExtra("refund_reason", RefundReason(refundReason)))
                } else {
                    startActivity(Intent(this, RefundReasonUnrefundableActivity::class.java)
                            .putExtra("session", session)
                            .putExtra("refund_reason", RefundReason(refundReason)))
                }
            }
            2 -> {
                startActivity(Intent(this, RefundReasonWrongVehicleActivity::class.java)
                        .putExtra("session", session)
                        .putExtra("refund_reason", RefundReason(refundReason)))
            }
            else -> {
                // A null value counts as false here, so while operator details are missing, the
                // choice falls through to the reason-id checks.
                if (canRefundUnrefundable == true) {
                    startActivity(Intent(this, RefundReasonUnrefundableActivity::class.java)
                            .putExtra("session", session)
                            .putExtra("refund_reason", RefundReason(refundReason)))
                } else {
                    if (refundReason.id == DisputeReason.OVERCHARGED.value) {
                        startActivity(Intent(this, RefundReasonOverchargedActivity::class.java)
                                .putExtra("session", session)
                                .putExtra("refund_reason", RefundReason(refundReason)))

                    } else if (refundReason.id == DisputeReason.PAID_TWICE.value) {
                        startActivity(
                                Intent(this, RefundReasonPaidTwiceActivity::class.java)
                                        .putExtra("session", session)
                                        .putExtra("refund_reason", RefundReason(refundReason)))
                    } else if (refundReason.id == DisputeReason.PARKED_WRONG_LOCATION.value) {
                        startActivity(
                                Intent(this, RefundReasonUnrefundableActivity::class.java)
                                        .putExtra("session", session)
                                        .putExtra("refund_reason", RefundReason(refundReason)))

                    }
                }
            }
        }
    }

    private fun showNoReasons() {
        noReasonsLayout.visibility = View.VISIBLE
        reasonsChoiceLayout.visibility = View.GONE
    }

    /**
     * The indicator and the list are always in opposite visibility states.
     */
    private fun setLoading(loading: Boolean) {
        loadingIndicator.visibility = if (loading) View.VISIBLE else View.GONE
        reasonsListRecycler.visibility = if (loading) View.GONE else View.VISIBLE
    }
}
