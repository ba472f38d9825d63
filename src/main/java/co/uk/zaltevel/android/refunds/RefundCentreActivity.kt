/*
 * Shows the refund centre. It closes itself unless remote config enables it, turns the support
 * address in the footer into a tap-to-email link, and loads refundable sessions in the background.
 * While loading, the indicator replaces the session list. onSessionsLoaded then fills the
 * recycler, or falls back to the no-sessions layout with the server's first error or a generic
 * message. onSessionsError gives the same fallback for thrown failures, and the subscription is
 * kept so onDestroy can end it.
 */
package co.uk.zaltevel.android.refunds

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import api.model.response.SessionsResponse
import app.api.SessionListTask

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.adapters.RefundCentreSessionsAdapter
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.ui.ColoredLinkSpan
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus

class RefundCentreActivity : BaseActivity() {

    private lateinit var eventTracker: CompositeEventTracker
    private lateinit var sessionsAvailableLayout: LinearLayout
    private lateinit var noSessionsLayout: LinearLayout
    private lateinit var sessionListRecycler: RecyclerView
    private lateinit var loadingIndicator: View

    /**
     * Kept so onDestroy can end the request before the results reach views.
     */
    private var sessionsSubscription: Subscription? = null

    /**
     * Runs on the main thread. A success with at least one session gets a new adapter and a
     * vertical layout manager. A success with a null or empty list shows the no-sessions layout
     * without a dialog.
     */
    private fun onSessionsLoaded(sessionsResponse: SessionsResponse) {
        // Must come before showNoSessions, because it makes the sessions layout visible and
        // showNoSessions then hides it again.
        setLoading(false)
        if (sessionsResponse.isSuccess) {
            if (sessionsResponse.sessions != null && sessionsResponse.sessions.size > 0) {
                val sessionsAdapter =
                    RefundCentreSessionsAdapter(sessionsResponse.sessions ?: ArrayList(), this, false)
                sessionListRecycler.layoutManager = LinearLayoutManager(this)
                // The click observer is attached before the adapter is set, so it is in place
                // before any card is shown.
                sessionsAdapter.getCardClickedListener().subscribe(RefundCentreSessionObserver(this))
                sessionListRecycler.adapter = sessionsAdapter
            } else {
                showNoSessions()
            }
        } else if (sessionsResponse.errors != null
            && sessionsResponse.errors.isNotEmpty()
            && sessionsResponse.errors[0].errorMessage.isNotEmpty()
        ) {
            // Only the first error is used, and only when its message is non-empty. An empty list
            // or a blank message falls through to the generic text below.
            showNoSessions()
            showInfoDialog(sessionsResponse.errors[0].errorMessage, false)
        } else {
            showNoSessions()
            showInfoDialog(getString(R.string.generic_sorry_error), false)
        }
    }

    /**
     * The isFinishing check skips view and dialog work once finish has been called, since
     * onDestroy, which unsubscribes, may not have run yet.
     */
    private fun onSessionsError(throwable: Throwable) {
        if (!isFinishing) {
            setLoading(false)
            showNoSessions()
            UiUtils.showThrowableMessage(this, throwable, false)
        }
    }

    private fun showNoSessions() {
        noSessionsLayout.visibility = View.VISIBLE
        sessionsAvailableLayout.visibility = View.GONE
    }

    /**
     * Touches only the indicator and the sessions layout, so the no-sessions layout keeps its
     * visibility; showNoSessions is what hides the list.
     */
    private fun setLoading(loading: Boolean) {
        loadingIndicator.visibility = when (loading) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        sessionsAvailableLayout.visibility = when (loading) {
            true -> View.GONE
            else -> View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.refund_centre_activity)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }

        // The refund centre is only offered in this flavour and when enabled in remote config
        if ("parkapp" != "parkapp" || !RemoteConfig.getInstance().getBoolean("use_refund_centre")) {
            finish()
            return
        }

        // Reached only when the refund centre is enabled. On the early finish above, every
        // lateinit view stays unset, and onDestroy touches only the nullable subscription, which is
        // still null.
        eventTracker = CompositeEventTracker.getInstance(this)
        // Placed after the enabled check so the event is logged only when the screen stays open.
        eventTracker.track("help_refunds", null)

        sessionsAvailableLayout = findViewById(R.id.sessions_available_layout)
        noSessionsLayout = findViewById(R.id.no_sessions_layout)
        sessionListRecycler = findViewById(R.id.session_list_recycler)
        loadingIndicator = findViewById(R.id.loading_indicator)

        val footerText = findViewById<TextView>(R.id.footer_text)
        // Without a movement method, the ClickableSpan set below would not respond to taps.
        footerText.movementMethod = LinkMovementMethod.getInstance()

        val supportEmail = "support@parking.example"
        val footerTextString = getString(
            R.string.refund_centre_footer_email,
            supportEmail
        )

        val spannableFooterString = SpannableString(footerTextString)
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
        val emailSpan = object : ColoredLinkSpan(applicationContext) {
            override fun onClick(view: View) {
                val selectorIntent = Intent(Intent.ACTION_SENDTO)
                selectorIntent.data =
                    Uri.parse("mailto:" + supportEmail)
                startActivity(Intent.createChooser(selectorIntent, getString(R.string.choose_email_app)))
            }
        }
        val spansToApply = arrayOf<ClickableSpan>(emailSpan)
        val plainTextToSearch = spannableFooterString.toString()
        val textLookingFor = supportEmail
        var spanPosition = 0
        // Searches again from the end of each match, so every non-overlapping occurrence gets a
        // span. spanPosition advances through spansToApply and then stays on its last entry, so
        // with the one span here every match uses that same span. If the text lacks the address,
        // indexOf gives -1 and no span is set.
        var index = plainTextToSearch.indexOf(textLookingFor)
        while (index >= 0) {
            if (spansToApply[spanPosition] != null) {
                spannableFooterString.setSpan(
                    spansToApply[spanPosition],
                    index,
                    index + textLookingFor.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (spanPosition < spansToApply.size - 1) {
                spanPosition++
            }
            index =
                plainTextToSearch.indexOf(textLookingFor, index + textLookingFor.length)
        }
        footerText.text = spannableFooterString

        // Hidden again by whichever result callback runs.
        setLoading(true)

        // Asks for REFUNDABLE sessions with the other filters null. The task runs on the io
        // scheduler and delivers on the main thread, where the callbacks touch views. Passing an
        // error callback keeps failures from surfacing as unhandled RxJava errors.
        sessionsSubscription = SessionListTask(
            this,
            ValidityStatus.REFUNDABLE,
            null,
            null,
            null,
            null
        ).execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ sessionsResponse ->
                onSessionsLoaded(sessionsResponse)
            }, { throwable ->
                onSessionsError(throwable)
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        // The toolbar's up arrow acts as the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            handled = true
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    override fun onDestroy() {
        super.onDestroy()
        // The request starts only in onCreate, so it is ended only when the activity is destroyed.
        sessionsSubscription?.unsubscribe()
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
