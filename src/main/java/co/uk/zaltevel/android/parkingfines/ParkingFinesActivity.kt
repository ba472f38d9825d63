/*
 * Shows the user's parking-fine sessions in a list, or a no-sessions panel, after one background
 * request. onCreate checks a remote-config flag and connectivity first. It then subscribes to
 * AppealableRequest on an IO thread, and the result reaches onSessionsResult or onSessionsError on
 * the main thread. Those callbacks switch between the loading indicator, the list layout and the
 * no-sessions layout through setLoading and showNoSessions. setLoading(false) must run before
 * showNoSessions so the no-sessions panel ends up as the only one shown. onDestroy cancels the
 * stored subscription, and back opens the main screen's help tab.
 */
package co.uk.zaltevel.android.parkingfines

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.uk.zaltevel.android.MainActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.RefundCentreSessionsAdapter
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import java.text.SimpleDateFormat
import java.util.Locale
import api.model.response.SessionsResponse
import app.api.AppealableRequest
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ParkingFinesActivity : BaseActivity() {

    private lateinit var sessionsAvailableLayout: LinearLayout
    private lateinit var noSessionsLayout: LinearLayout
    private lateinit var sessionListRecycler: RecyclerView
    private lateinit var loadingIndicator: View
    private var sessionsSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.parking_fines_activity)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only available in this flavour and when enabled in remote config
        val remoteConfig = RemoteConfig.getInstance()
        if ("parkingapp" != "parkingapp" || !remoteConfig.getBoolean("use_fines_centre")) {
            // Returning right after finish skips the view lookups and the request, so the lateinit
            // views stay unset and onDestroy finds sessionsSubscription still null.
            finish()
            return
        }

        CompositeEventTracker.getInstance(this)
                .track("help_fines", null)

        val dateFormat = SimpleDateFormat(getString(R.string.iso_8601_date_format), Locale.getDefault())

        sessionsAvailableLayout = findViewById(R.id.sessions_available_layout)
        noSessionsLayout = findViewById(R.id.no_sessions_layout)
        sessionListRecycler = findViewById(R.id.session_list_recycler)
        loadingIndicator = findViewById(R.id.loading_indicator)


        // When offline no request is made and the loading indicator is never shown; only the
        // dialog appears.
        if (!ConnectionUtils.isConnected(this)) {
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
            return
        }

        // The spinner stays up and the list layout hidden until one of the callbacks calls
        // setLoading(false).
        setLoading(true)

        // The subscription is kept so onDestroy can cancel it. The request is only started in
        // onCreate, so after a pause and resume it is not sent again.
        sessionsSubscription = AppealableRequest(this).observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ onSessionsResult(it) },
                            { onSessionsError(it) })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling means neither result callback runs after the activity is destroyed.
        sessionsSubscription?.unsubscribe()
    }

    /**
     * Neither super nor finish is called, so back does not close this activity; it launches the
     * help tab of MainActivity in a new task instead.
     */
    override fun onBackPressed() {
        val myIntent = MainActivity.createHelpTabIntent(applicationContext)
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(myIntent)
    }

    /**
     * setLoading(false) first re-shows the list layout, then the outcome decides whether it stays
     * or gives way to the no-sessions panel. On failure the first error's message is shown, with
     * the generic text as fallback.
     */
    private fun onSessionsResult(response: SessionsResponse) {
        setLoading(false)

        if (response.isSuccess) {

            val sessions = response.sessions
            // A null list and an empty list both lead to the no-sessions panel.
            if (sessions?.isNotEmpty() == true) {
                val adapter = RefundCentreSessionsAdapter(sessions, this, true)
                sessionListRecycler.layoutManager = LinearLayoutManager(this)
                // Each card click is handed to an OpenDetailsListener bound to this activity.
                adapter.getCardClickedListener().subscribe(OpenDetailsListener(this))
                sessionListRecycler.adapter = adapter
            }
            else {
                showNoSessions()
            }

        } else {

            val errors = response.errors
            var errorMessage: String

            // Only errors[0] is read. Example: a single error with an empty message falls through
            // to the generic sorry text, as does a null or empty errors list.
            if (errors?.isNotEmpty() == true) {

                errorMessage = errors[0].errorMessage

                if (errorMessage.isNotEmpty()) {
                    showNoSessions()
                    showInfoDialog(errorMessage, false)
                    return
                }
            }

            showNoSessions()
            errorMessage = getString(R.string.generic_sorry_error)
            showInfoDialog(errorMessage, false)
        }
    }

    private fun onSessionsError(e: Throwable) {
        // While the activity is finishing, the error is dropped without touching the views or
        // showing a message.
        if (!isFinishing) {
            setLoading(false)
            showNoSessions()
            UiUtils.showThrowableMessage(this, e, false)
        }
    }

    private fun showNoSessions() {
        noSessionsLayout.visibility = View.VISIBLE
        sessionsAvailableLayout.visibility = View.GONE
    }

    /**
     * noSessionsLayout is not touched here, so once shown it stays visible after later calls.
     */
    private fun setLoading(loading: Boolean) {
        loadingIndicator.visibility = if (loading) View.VISIBLE else View.GONE
        sessionsAvailableLayout.visibility = if (loading) View.GONE else View.VISIBLE
    }

    companion object {
        @Suppress("UNUSED")
        const val NOT_SET = 0
    }
}
