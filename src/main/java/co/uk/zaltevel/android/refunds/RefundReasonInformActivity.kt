/*
 * Shows a refund reason passed in the "refund_reason" intent extra, and finishes at once if that
 * extra is missing. The setup runs in onStart rather than onCreate, so it repeats each time the
 * activity becomes visible again. For the pre-auth type, a pre-auth layout is added to the
 * container along with its HTML-formatted message.
 */
package co.uk.zaltevel.android.refunds

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.text.HtmlCompat
import co.uk.zaltevel.android.MainActivity
import co.uk.zaltevel.android.R
import base.BaseActivity
import databinding.RefundReasonInformBinding
import refundtypes.RefundReasonType
import refundmodels.RefundReason

class RefundReasonInformActivity : BaseActivity() {

    private lateinit var refundReason: RefundReason
    private lateinit var binding: RefundReasonInformBinding
    /**
     * Because onStart can run many times, this flag makes sure the pre-auth layout is added only
     * once.
     */
    private var preAuthViewAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RefundReasonInformBinding.inflate(layoutInflater).also {
            binding = it
        }
        setContentView(binding.root)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed() // with up arrow on actionbar
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        if (intent == null || !intent.hasExtra("refund_reason")) {
            finish()
        } else {
            // Throws if the extra is present but null or not a Parcelable.
            refundReason = intent.getParcelableExtra("refund_reason")!!

            // Set custom Toolbar as ActionBar.
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = getString(R.string.refund_centre_title)

            binding.helpButton.setOnClickListener {
                startActivity(MainActivity.createIntentForShowingHelp(this))
                // Finishing after the help screen starts means Back does not return here.
                finish()
            }


            val isPreauth = refundReason.type == RefundReasonType.PRE_AUTH.value

            if (isPreauth) { // Show pre auth specifics
                if (!preAuthViewAdded) {
                    binding.container.addView(layoutInflater.inflate(R.layout.refund_reason_pre_auth_fragment,
                        binding.container, false))
                    preAuthViewAdded = true
                }
                // Converting line breaks to <br/> keeps them, since HTML parsing turns "\n" into a
                // space. For example, "A\nB" shows as A and B on two lines.
                val result = getString(R.string.preauth_dialog_message).replace("\n", "<br/>")
                findViewById<TextView>(R.id.info).text = HtmlCompat.fromHtml(result, 0)
            }
        }
    }

    @Keep
    companion object

}
