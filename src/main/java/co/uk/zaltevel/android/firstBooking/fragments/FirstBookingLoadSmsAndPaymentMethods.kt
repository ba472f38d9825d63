/*
 * Waits for the shared view model's price check and then puts one of two screens into its own
 * child container. If the priced session's total cost is zero it shows the SMS-only screen,
 * otherwise the payment and SMS screen, and records which one in smsOnly. A failed check instead
 * shows an info dialog carrying the status label. A load is started only when there is no usable
 * earlier status.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result

class FirstBookingLoadSmsAndPaymentMethods : Fragment() {

    /**
     * Scoped to the activity, so price check state set by earlier booking screens is visible here
     * and survives this fragment being recreated.
     */
    private val viewModel by activityViewModels<FirstBookingViewModel>()
    private lateinit var progressBar: View
    private lateinit var loadPriceCheckObserver: Observer<Result>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_first_booking_load_payments, container, false)
        progressBar = rootView.findViewById<View>(R.id.progress_bar)
        progressBar.visibility = View.VISIBLE
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears any observers this view's lifecycle owner already has on the response, before
        // status observation is set up.
        viewModel.priceCheckResponse.removeObservers(viewLifecycleOwner)
        loadPriceCheckObserver = Observer<Result> { handleStatus(it) }

        val result = viewModel.priceCheckStatus.value

        // Reuse the existing status unless there is none yet or the last load failed
        val canPay = result != null && result != Result.EMPTY
        // For example, a null status calls loadPriceCheck() and observes the data it returns,
        // while a DEFAULT status is replayed at once by priceCheckStatus without a new request.
        var event = if(canPay) viewModel.priceCheckStatus else viewModel.loadPriceCheck()
        event.observe(viewLifecycleOwner, loadPriceCheckObserver)
    }

    private fun handleStatus(status: Result) {

        // NONE means the check is still running. Any status other than NONE, DEFAULT or EMPTY is
        // ignored.
        if(status == Result.NONE) progressBar.visibility = View.VISIBLE
        else if(status == Result.DEFAULT) {
            progressBar.visibility = View.GONE

            val session = viewModel.priceCheckResponse.getValue()
            // A missing response, session or costs makes the safe-call chain null, and null == 0
            // is false, so those cases go to the payment screen.
            val zeroSession = session?.session?.costs?.total == 0

            val fragment: Fragment = if(zeroSession) {
                viewModel.smsOnly.setValue(true)
                FirstBookingSmsOnlyFragment()
            }
            else {
                viewModel.smsOnly.setValue(false)
                FirstBookingSelectPaymentAndSMSFragment()
            }

            val transaction = childFragmentManager.beginTransaction()
            // Tagging by simple class name means a repeat DEFAULT replaces the child screen rather
            // than stacking another one.
            transaction.replace(R.id.container, fragment, fragment.javaClass.getSimpleName())
            transaction.commit()
        }//else if
        else if(status == Result.EMPTY) {


        // With no attached activity the handler returns before hiding the progress bar or showing
        // the dialog.
        val activity = activity ?: return
        progressBar.visibility = View.GONE

        val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
        dialogBuilder.setTitle(R.string.info)
        dialogBuilder.message = status.label


            dialogBuilder.setPositiveButton(R.string.dismiss,
            SmsAndPaymentPopBackClickListener(this))
            dialogBuilder.show()
        }//else if

    }//handleStatus

    companion object {
        const val initialValue = 0
    }
}
