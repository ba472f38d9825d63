/*
 * Sets the screen up from three intent extras, then waits for the view model's pair of page URLs.
 * Once both URLs are non-empty, showLinks puts them into the message as tappable links and enables
 * the accept button, so acceptance can never start before the links are shown. Tapping accept logs
 * an event, shows progress and asks the view model to load the terms.
 * TermsOfServiceAgreementObserver handles whatever the view model's status reports. The observers
 * are registered before loadTermsUrls is called.
 */
package co.uk.zaltevel.android.termsOfService

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.utils.ChromeCustomTabLauncher
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker

/**
 * Asks the user to accept the current terms of service and privacy policy (GET /onlineterms/GB
 * for their pages, POST /user/onlineterms to accept). Acceptance ends it with RESULT_FIRST_USER,
 * which the splash screen (request 23) and the login (request 21) wait for; any other way out ends
 * it with RESULT_CANCELED.
 */
class TermsOfServiceAgreementActivity : BaseActivity() {

    private val viewModel: TermsOfServiceViewModel by viewModels()

    lateinit var eventTracker: CompositeEventTracker
    val router = ChromeCustomTabLauncher()

    private lateinit var messageView: TextView
    private lateinit var acceptButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_agreement)
        eventTracker = CompositeEventTracker.getInstance(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The up arrow shows only when the caller passed canGoBack as true; a missing extra hides
        // it.
        supportActionBar?.setDisplayHomeAsUpEnabled(intent.getBooleanExtra(EXTRA_CAN_GO_BACK, false))
        // A missing extra counts as updated terms, so the agreement title is the default.
        if (intent.getBooleanExtra(EXTRA_TERMS_UPDATED, true)) {
            setTitle(R.string.terms_agreement_title)
        } else {
            setTitle(R.string.terms_of_service)
        }

        messageView = findViewById(R.id.terms_agreement_message)
        // Without this movement method, the TermsUrlSpans set in showLinks would not react to
        // taps.
        messageView.movementMethod = LinkMovementMethod.getInstance()
        acceptButton = findViewById(R.id.terms_agreement_accept)
        // A missing extra counts as required, so the button shows by default.
        acceptButton.visibility = if (intent.getBooleanExtra(EXTRA_ACCEPTANCE_REQUIRED, true)) View.VISIBLE else View.GONE
        // It stays disabled until showLinks has run.
        acceptButton.isEnabled = false
        acceptButton.setOnClickListener {
            eventTracker.track("registration_registerToS_accept_select", null)
            showProgress(true)
            viewModel.loadTerms()
        }

        viewModel.status.observe(this, TermsOfServiceAgreementObserver(this))
        // The pair holds the terms URL first and the privacy URL second; if either is empty, the
        // message and the button are left as they are.
        viewModel.urls.observe(this) {
            if (it.first.isNotEmpty() && it.second.isNotEmpty()) {
                showLinks(it.first, it.second)
            }
        }
        viewModel.loadTermsUrls()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * The message names both pages as links; each opens its page through the router.
     */
    private fun showLinks(termsUrl: String, privacyUrl: String) {
        val html = getString(
            R.string.terms_agreement_message,
            "<a href=\"$termsUrl\">" + getString(R.string.terms_tab) + "</a>",
            "<a href=\"$privacyUrl\">" + getString(R.string.privacy_policy_tab) + "</a>"
        )
        val text = SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY))
        // Each URLSpan that Html produced is swapped for a TermsUrlSpan over the same start and
        // end, so a tap goes to TermsUrlSpan rather than to the default link handling.
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(TermsUrlSpan(this, span, this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        messageView.text = text
        acceptButton.isEnabled = true
    }

    @Keep
    companion object {
        private const val EXTRA_TERMS_UPDATED = "TermsUpdated"
        private const val EXTRA_ACCEPTANCE_REQUIRED = "AcceptanceRequired"
        private const val EXTRA_CAN_GO_BACK = "CanGoBack"

        /**
         * All three flags go into the intent as extras, and onCreate reads them back with the
         * defaults noted there.
         */
        fun createIntent(context: Context?, termsUpdated: Boolean, acceptanceRequired: Boolean, canGoBack: Boolean) =
            Intent(context, TermsOfServiceAgreementActivity::class.java).apply {
                putExtra(EXTRA_TERMS_UPDATED, termsUpdated)
                putExtra(EXTRA_ACCEPTANCE_REQUIRED, acceptanceRequired)
                putExtra(EXTRA_CAN_GO_BACK, canGoBack)
            }
    }
}
