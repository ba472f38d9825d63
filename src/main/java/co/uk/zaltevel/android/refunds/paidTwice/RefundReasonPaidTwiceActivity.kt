package co.uk.zaltevel.android.refunds.paidTwice

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.navigation.Navigation
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.ConnectionUtils
import co.uk.zaltevel.android.utils.DialogUtils
import base.BaseActivity
import databinding.RefundReasonPaidTwiceBinding
import paidtwiceviewmodels.PaidTwiceViewModel

class RefundReasonPaidTwiceActivity : BaseActivity() {

    private val tag: String = RefundReasonPaidTwiceActivity::class.java.simpleName

    private lateinit var binding: RefundReasonPaidTwiceBinding

    /**
     * The ViewModel survives configuration changes, so the values below are rewritten from the
     * same intent on recreation.
     */
    private val viewModel: PaidTwiceViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a Session nor a RefundReason there is nothing to show.
        if (!intent.hasExtra("session") && !intent.hasExtra("refund_reason")) finish()

        binding = RefundReasonPaidTwiceBinding.inflate(layoutInflater)

        // Pass RefundReason that we got with the Intent to the ViewModel.
        viewModel.refundReason.value = intent.getParcelableExtra("refund_reason")

        // Pass Session that we got with the Intent to the ViewModel.
        viewModel.session.value = intent.getParcelableExtra("session")
        setContentView(binding.root)

        // Set custom Toolbar as ActionBar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
            // Hidden first so the keyboard does not stay open over the previous screen or after
            // closing.
            DialogUtils.hideKeyboard(this)
            // In first screen, simply finish the activity
            if (navController.currentDestination?.id == R.id.paidTwiceSelectAdditionalSessionFragment) {
                finish()
            } else {
                // On later screens the up arrow acts like back and returns to the previous step
                // instead of closing.
                super.onBackPressed()
            }
            true
        } else super.onOptionsItemSelected(item)
    }

    public override fun onResume() {
        super.onResume()
        // Checked on every resume, so the message shows again when returning without a connection.
        if (!ConnectionUtils.isConnected(this))
            showErrorMessage(getString(R.string.internet_unavailable_error), true)
    }
}
