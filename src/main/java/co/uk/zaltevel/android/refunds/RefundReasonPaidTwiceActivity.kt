/*
 * Runs the refund-details screen for a session that was paid twice, building on
 * RefundDetailsActivity. It checks the intent, sets the paid-twice title, reads the session and
 * refund reason into the inherited fields, binds the session card, and wires the paid-twice close
 * and submit listeners. It then starts observing the view model. Unlike the overcharged screen, it
 * shows no cost breakdown or reason input and does not call bindCosts.
 */
package co.uk.zaltevel.android.refunds

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.widgets.RefundSessionCardView
import co.uk.zaltevel.android.utils.ConnectionUtils

class RefundReasonPaidTwiceActivity : RefundDetailsActivity() {

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }

    private val tag: String? = RefundReasonPaidTwiceActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required. If either is missing, the screen closes before the inherited
        // fields are assigned.
        if (intent == null || !intent.hasExtra("session") || !intent.hasExtra("refund_reason")) {
            finish()
            return
        }

        // The title comes only from resources, so setting it before the extras are read does not
        // depend on them.
        findViewById<TextView>(R.id.refund_reason).text = getString(R.string.refund_centre_paid_twice_page_title)

        session = intent.getParcelableExtra("session")!!
        refundReasonParcel = intent.getParcelableExtra("refund_reason")!!
        val sessionCard = findViewById<RefundSessionCardView>(R.id.session_card)
        val closeButton = findViewById<Button>(R.id.refund_cancel)
        val submitButton = findViewById<Button>(R.id.refund_submit)

        sessionCard.bindSession(session)
        closeButton.setOnClickListener(PaidTwiceCloseClickListener(this))
        submitButton.setOnClickListener(PaidTwiceSubmitClickListener(this))
        // observeViewModel is called only after both buttons have their listeners.
        observeViewModel()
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

        // Handle no internet connection on resume.
        if (!ConnectionUtils.isInternetAvailable(this)) {
            showInfoDialog(getString(R.string.internet_unavailable_error), true)
        }
    }
}
