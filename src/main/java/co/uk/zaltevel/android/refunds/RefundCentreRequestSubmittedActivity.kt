/*
 * Confirms a submitted refund request. It needs the session, refund_reason and email extras and
 * closes itself if any is missing; otherwise it shows the reason, binds the session card and fills
 * the confirmation text with the email. Back is handled by a dispatcher callback that opens the
 * main screen's help tab instead of returning to the previous screen.
 */
package co.uk.zaltevel.android.refunds

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar

import co.uk.zaltevel.android.MainActivity
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.widgets.RefundSessionCardView

class RefundCentreRequestSubmittedActivity : RefundDetailsActivity() {

    private val className = RefundCentreRequestSubmittedActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        // The parent's onCreate inflates its own layout, creates the view model and looks up the
        // input views. The setContentView below replaces that layout, so those inherited view
        // fields point at views no longer on screen.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_centre_submitted)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (intent == null || !intent.hasExtra("session")
            || !intent.hasExtra("refund_reason")
            || !intent.hasExtra("email")
        ) {
            finish()
            return
        }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    startActivity(MainActivity.createHelpTabIntent(this@RefundCentreRequestSubmittedActivity))
                    finish()
                }
            })

        session = intent.getParcelableExtra("session")!!
        refundReasonParcel = intent.getParcelableExtra("refund_reason")!!

        findViewById<TextView>(R.id.refund_reason_text).text = refundReasonParcel.description

        findViewById<RefundSessionCardView>(R.id.session_card).bindSession(session)

        val email = intent.getStringExtra("email")
        findViewById<TextView>(R.id.refund_centre_submitted_confirmation).text =
            getString(R.string.refund_centre_submitted_info, email)

        findViewById<Button>(R.id.exit_centre)
            .setOnClickListener(RequestSubmittedHomeClickListener(this))

    }

    @Keep
    companion object {
        const val NO_FLAGS = 0
    }
}
