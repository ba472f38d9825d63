/*
 * Shows the first-booking payment options as a list and keeps the selection in the activity-scoped
 * FirstBookingViewModel. The view model's payment method list fills the adapter. A tap on an
 * adapter item writes the selection into sessionBuilder. The sessionBuilder's paymentMethod
 * LiveData then highlights the item, activates the next button and hides the error. Payment status
 * results switch between the loading and content views and emit on selectionSubject. The next
 * button navigates to the check page only when the view model reports nothing missing.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.account.model.IdHolder

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.firstBooking.adapters.FirstBookingPaymentAdapter
import co.uk.zaltevel.android.model.PaymentMethod
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder

import com.google.android.material.snackbar.Snackbar

import rx.subjects.PublishSubject

class FirstBookingPaymentOptionsFragment : Fragment() {

    /**
     * activityViewModels scopes the view model to the host activity, so every fragment of that
     * activity using it shares the same sessionBuilder and selection.
     */
    internal val viewModel: FirstBookingViewModel by activityViewModels()
    private lateinit var recyclerView: RecyclerView
    /**
     * Created once per fragment instance rather than per view, so subscribers keep receiving after
     * the view is recreated.
     */
    val selectionSubject: PublishSubject<Boolean> = PublishSubject.create()
    private lateinit var adapter: FirstBookingPaymentAdapter
    private lateinit var errorSelectPaymentView: View
    private lateinit var nextButton: Button
    private lateinit var eventTracker: CompositeEventTracker

    /**
     * These lateinit fields are only assigned here, so touching them before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_first_booking_payment_only, container, false)
        recyclerView = view.findViewById(R.id.payments_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        errorSelectPaymentView = view.findViewById(R.id.errorSelectPayment)
        nextButton = view.findViewById(R.id.nextButton)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventTracker = CompositeEventTracker.getInstance(requireContext())

        // With no arguments neither branch runs, and the next button keeps the visibility set in
        // the layout.
        arguments?.let {
            if (it.getBoolean("childMode", false)) {
                nextButton.visibility = View.GONE
                view.findViewById<View>(R.id.payment_padding_view).setPadding(0, 0, 0, 0)
            } else {
                nextButton.visibility = View.VISIBLE
            }
        }

        // A new adapter is built on each view creation, so the two subscriptions below belong to
        // that adapter instance.
        adapter = FirstBookingPaymentAdapter()
        recyclerView.adapter = adapter

        nextButton.setOnClickListener { onNextClicked(it) }
        viewModel.missingPaymentMethod.observe(viewLifecycleOwner) { onErrorChanged(it) }
        viewModel.paymentMethodStatus.observe(viewLifecycleOwner) { onPaymentStateChanged(it) }
        viewModel.paymentMethods.observe(viewLifecycleOwner) { onPaymentsLoaded(it) }
        adapter.paymentMethodClicks.subscribe { onPaymentSelected(it) }
        adapter.addPaymentClicks.subscribe(AddCardObserver(this, view))
        // Null values are skipped, so clearing the selection does not reset the adapter, the
        // button or the error view here.
        viewModel.sessionBuilder.paymentMethod.observe(viewLifecycleOwner) { idHolder ->
            idHolder?.let {
                adapter.setSelectedPaymentMethod(it)
                updateNextButton()
                errorSelectPaymentView.visibility = View.GONE
            }
        }
    }

    private fun updateNextButton() {
        // isActivated only changes the button's state; clicks still reach onNextClicked, which
        // runs its own check.
        val paymentSelected = viewModel.sessionBuilder.paymentMethod.value != null
        nextButton.isActivated = paymentSelected
    }

    /**
     * Only ever shows the error; it is hidden again by the selection observer in onViewCreated.
     */
    private fun onErrorChanged(isError: Boolean) {
        if (isError) {
            errorSelectPaymentView.visibility = View.VISIBLE
        }
    }

    private fun onPaymentsLoaded(idHolders: ArrayList<IdHolder>?) {
        // A null or empty list leaves the adapter's current contents untouched.
        idHolders?.let { list ->
            if (list.isNotEmpty()) {
                adapter.setPaymentMethods(list)
                // Preselect Google Pay when it is listed first, usable and nothing is selected yet
                list[0].let { idHolder ->
                    val paymentMethodId = idHolder.id
                    val googlePaymentMethodValue = PaymentMethod.GOOGLE_PAY.value
                    if (googlePaymentMethodValue != null && paymentMethodId == googlePaymentMethodValue &&
                        (idHolder as app.account.model.PaymentMethod).canUse &&
                        viewModel.sessionBuilder.paymentMethod.value == null
                    ) {
                        // Setting the value fires the sessionBuilder observer from onViewCreated,
                        // which highlights Google Pay and activates the next button without a tap.
                        viewModel.sessionBuilder.paymentMethod.value = idHolder
                    }
                }
            }
        }
    }

    private fun onNextClicked(view: View) {
        // Navigation happens only when checkMissingPaymentMethod returns false; otherwise the user
        // stays on this page.
        if (!viewModel.checkMissingPaymentMethod()) {
            val navController = findNavController()
            navController.navigate(R.id.action_payment_only_page_to_check_page, null)
        }
    }

    /**
     * Tracks an add-card event, shows a confirmation snackbar and reloads payment methods;
     * eventName is passed on to the observer and is not the name tracked here. zone.value must be
     * non-null or the !! throws.
     */
    fun onCardAdded(view: View, eventName: String) {
        val builder = EventPropertiesBuilder().apply {
            putString("Zone number", viewModel.zone.value!!.zoneNumber)
            putString("Operator ID", viewModel.zone.value!!.operatorName)
            putString("Flow type", "New")
            putString("First time parking", "Yes")
        }
        eventTracker.track("book_parking_add_card", builder.params)
        UiUtils.showSnackbar(
            view.findViewById(R.id.root_layout),
            getString(R.string.message_card_added),
            Snackbar.LENGTH_SHORT,
            requireView().findViewById(R.id.pay_button)
        )

        val paymentLiveData = viewModel.loadPaymentMethods()
        // Each added card registers another payment status observer. They all stay until the view
        // lifecycle ends.
        paymentLiveData.observe(viewLifecycleOwner, PaymentMethodObserver(this, eventName))
    }

    private fun onPaymentSelected(idHolder: IdHolder) {
        viewModel.sessionBuilder.setPaymentMethod(idHolder)
        val paymentMethodId = idHolder.id
        // Checks run in order and the first match wins; an id matching none of them is reported as
        // Free.
        val paymentMethodString = when {
            PaymentMethod.WALLET.value == paymentMethodId -> "Wallet"
            PaymentMethod.CORPORATE.value == paymentMethodId -> "Corporate"
            PaymentMethod.PAYMENT_CARD.value == paymentMethodId -> "Card"
            PaymentMethod.APPLE_PAY.value == paymentMethodId -> "Apple Pay"
            PaymentMethod.GOOGLE_PAY.value == paymentMethodId -> "Google Pay"
            else -> "Free"
        }

        val builder = EventPropertiesBuilder().apply {
            putString("Zone number", viewModel.zone.value!!.zoneNumber)
            putString("Payment type", paymentMethodString)
            putString("Session type", "New")
            putString("Operator ID", viewModel.zone.value!!.operatorName)
            putString("Flow type", "New")
            putString("First time parking", "Yes")
            // For extensions, Session type is written a second time with Extension after New.
            if (viewModel.isExtension()) {
                putString("Session type", "Extension")
            }
        }
        eventTracker.track("confirm_payment_selected", builder.params)
        updateNextButton()
    }

    private fun onPaymentStateChanged(result: Result) {
        // Result values other than these three do nothing.
        when (result) {
            // NONE means loading: the content is hidden and false is emitted. DEFAULT reverses
            // both.
            Result.NONE -> {
                showLoading(true)
                selectionSubject.onNext(false)
            }
            Result.DEFAULT -> {
                showLoading(false)
                selectionSubject.onNext(true)
            }
            // EMPTY is the only case that shows the popup.
            Result.EMPTY -> {
                showError(result)
            }
        }
    }

    /**
     * Uses requireView, so calling this while the fragment has no view throws
     * IllegalStateException.
     */
    fun showLoading(show: Boolean) {
        requireView().findViewById<View>(R.id.main_content).let { mainContent ->
            mainContent.visibility = if (show) View.GONE else View.VISIBLE
        }
        requireView().findViewById<View>(R.id.progress_container).let { progressContainer ->
            progressContainer.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    private fun showError(result: Result) {
        // When the fragment is not attached to an activity, nothing happens: the loading view
        // stays and selectionSubject emits nothing.
        activity?.let {
            // The popup also ends loading and emits true, as DEFAULT does, so subscribers are
            // released before the dialog appears.
            showLoading(false)
            selectionSubject.onNext(true)

            val builder = PopupDialog.PopupDialogBuilder(it).apply {
                setTitle(R.string.info)
                message = result.label
                setPositiveButton(R.string.dismiss, PaymentOptionsPopBackClickListener(this@FirstBookingPaymentOptionsFragment))
            }
            builder.show()
        }
    }

    @Keep
    companion object {
        const val ZERO_VALUE: Int = 0
    }
}
