/*
 * Runs the refund-details screen for an overcharged session, building on RefundDetailsActivity.
 * After the base onCreate, it reads the session and refund reason from the intent into the
 * inherited fields. It then shows the cost breakdown and reason input with overcharged-specific
 * texts, binds the session card and costs, starts observing the view model, and wires the close
 * and submit listeners. Each onResume warns the user if no internet connection is available.
 */
package co.uk.zaltevel.android.refunds

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.widgets.RefundSessionCardView
import co.uk.zaltevel.android.utils.ConnectionUtils

class RefundReasonOverchargedActivity : RefundDetailsActivity() {

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

    private val tag: String? = RefundReasonOverchargedActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required. If either is missing, the screen closes before the inherited
        // fields are assigned.
        if (intent == null || !intent.hasExtra("session") || !intent.hasExtra("refund_reason")) {
            finish()
            return
        }

        // The inherited session and refundReasonParcel are assigned before bindSession, bindCosts
        // and observeViewModel are called below.
        session = intent.getParcelableExtra("session")!!
        refundReasonParcel = intent.getParcelableExtra("refund_reason")!!
        findViewById<TextView>(R.id.refund_reason).text = getString(R.string.refund_centre_overcharged_page_title)
        // The cost breakdown and reason input are made visible only in this subclass; the
        // paid-twice screen leaves them as they are.
        refundCostBreakdown.visibility = View.VISIBLE
        refundReasonLayout.visibility = View.VISIBLE
        refundReasonInputLayout.hint = getString(R.string.refund_centre_overcharged_reason_placeholder)
        findViewById<TextView>(R.id.refund_reason_text).text =
                getString(R.string.refund_centre_overcharged_reason_information)
        val sessionCard = findViewById<RefundSessionCardView>(R.id.session_card)
        val closeButton = findViewById<Button>(R.id.refund_cancel)
        val submitButton = findViewById<Button>(R.id.refund_submit)

        sessionCard.bindSession(session)
        bindCosts()
        observeViewModel()
        closeButton.setOnClickListener(OverchargedCloseClickListener(this))
        submitButton.setOnClickListener(OverchargedSubmitClickListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up navigation finishes this screen directly instead of going through onBackPressed.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Handle no internet connection on resume.
        if (!ConnectionUtils.isInternetAvailable(this)) {
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
        }
    }
}
