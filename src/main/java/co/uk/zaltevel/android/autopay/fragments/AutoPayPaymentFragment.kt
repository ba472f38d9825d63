/*
 * A screen where the user picks a payment card and submits autopay for the vehicles selected
 * earlier, either as a new activation or as an update to an existing registration. It gets its
 * view model from the host activity's store, so vehicles, registration, SMS settings and cards are
 * shared with the activity's other screens. onViewCreated builds the card adapter, wires the
 * clicks and only then attaches the observers. The activate button runs submitPaymentSelection,
 * then requestAutoPayActivation, whose status LiveData feeds handleStatus. That step navigates on
 * success or shows cancel, failure or error dialogs. Loading and title changes reach the host only
 * when it is an AutoPayActivity.
 */
package co.uk.zaltevel.android.autopay.fragments

import android.app.Activity
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.a_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.autopay.AutoPayActivity
import co.uk.zaltevel.android.autopay.adapters.AutoPayPaymentAdapter
import co.uk.zaltevel.android.autopay.viewModels.AutoPayViewModel
import co.uk.zaltevel.android.dialogs.AddCardBottomDialog
import co.uk.zaltevel.android.utils.DialogUtils
import co.uk.zaltevel.android.utils.LinkSpanBuilder
import databinding.FragmentAutoPayPaymentBinding
import dialogs.AppAlertDialog
import dialogs.BaseBottomDialog
import dialogs.OnboardingDialog
import models.ServiceSubtitle
import requests.RequestStatus
import spans.LinkClickableSpan
import upsell.SmsUpsellFragment

class AutoPayPaymentFragment : Fragment() {
    /**
     * Built from the activity's store and factory, so this instance is shared with the activity
     * and outlives this fragment's view.
     */
    private val viewModel: AutoPayViewModel by createViewModelLazy(
        AutoPayViewModel::class, ViewModelStoreSupplier(this), ViewModelFactorySupplier(this)
    )
    /**
     * Assigned in onViewCreated before observeViewModel runs, so every observer and click can use
     * it.
     */
    private lateinit var adapter: AutoPayPaymentAdapter
    /**
     * Non-null only between onCreateView and onDestroyView; the `!!` reads in onViewCreated rely
     * on that window.
     */
    private var binding: FragmentAutoPayPaymentBinding? = null

    /**
     * Observers are bound to viewLifecycleOwner, so they are removed with the view and re-added on
     * the next onViewCreated without piling up. Each paymentCards emission also ends the loading
     * state that openAddCard starts.
     */
    private fun observeViewModel() {
        viewModel.paymentCards.observe(viewLifecycleOwner) {
            setLoading(false)
            adapter.paymentMethods = it
        }

        viewModel.loadError.observe(viewLifecycleOwner) {
            // Null or empty means there is nothing to show, which also covers the null that
            // clearError posts before observing.
            if (it.isNullOrEmpty()) return@observe

            // Skips the dialog when there is no activity or it is already finishing.
            activity?.let { activity ->
                if (!activity.isFinishing) {
                    DialogUtils.showAlert(activity, it)
                }
            }
        }

        viewModel.selectedPaymentCard.observe(viewLifecycleOwner) {
            adapter.selectedCard = it
        }
    }

    private fun openAddCard() {
        // Exactly three cards blocks adding more with a toast; with two cards, or a list not yet
        // loaded (null), the add-card dialog opens.
        if (viewModel.paymentCards.value?.size == 3) {
            Toast.makeText(context, getString(R.string.message_card_max), Toast.LENGTH_LONG).show()
        } else {
            val bottomDialog = AddCardBottomDialog().apply {
                // Loading stays on until paymentCards emits again, because that observer is what
                // calls setLoading(false).
                cardAdded.subscribe {
                    setLoading(true)
                    viewModel.refreshAutoPaySettings()
                    viewModel.sendAnalytics("book_parking_add_card")
                }
            }
            bottomDialog.showNow(childFragmentManager, BaseBottomDialog.TAG)
        }
    }

    /**
     * Used for error code 2; isUpdate only picks the message text.
     */
    private fun showAuthFailedDialog(isUpdate: Boolean) {
        AppAlertDialog.Builder(requireActivity()).apply {
            setTitle(R.string.threeds_error_no_token_dialog_title)
            setMessage(
                if (isUpdate) {
                    R.string.autopay_auth_update_failed
                } else {
                    R.string.autopay_auth_failed
                }
            )
            setPositiveButton(R.string.ok, null)
            show()
        }
    }

    /**
     * Used for error code 1. Continue calls submitPaymentSelection again with the same isUpdate,
     * so the expiry check and the request both run again, while the negative button only closes
     * the dialog.
     */
    private fun showAuthCancelDialog(isUpdate: Boolean) {
        AppAlertDialog.Builder(requireActivity())
            .setTitle(R.string.autopay_auth_cancel_title)
            .setMessage(if (isUpdate) {
                R.string.autopay_auth_cancel_update_message
            } else {
                R.string.autopay_auth_cancel_message
            })
            .setPositiveButton(R.string.autopay_auth_cancel_continue_button) { _, _ ->
                submitPaymentSelection(isUpdate)
            }
            .setNegativeButton(R.string.autopay_auth_cancel_button, null)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .create()
            .apply {
                setPositiveButtonColor(a_2.c(context, R.color.brand_purple))
                setNegativeButtonColor(a_2.c(context, R.color.red))
                show()
            }
    }

    private fun showOnboarding() {
        OnboardingDialog().showNow(childFragmentManager, OnboardingDialog::class.java.simpleName)
        viewModel.sendAnalytics("autopay_onboarding")
    }

    /**
     * Collects the ids of the vehicles marked selected and does nothing if none are selected, the
     * vehicle list is not loaded or no card is chosen. For example, two of three vehicles selected
     * gives a list of two ids. When the view model returns an expiry warning for the card, that
     * warning is shown and no request is sent.
     */
    private fun submitPaymentSelection(isUpdate: Boolean) {
        val cardIds = viewModel.vehicles.value?.filter { vehicle ->
            vehicle.isSelected
        }?.map {
            it.vehicle.id
        }
        if (!cardIds.isNullOrEmpty() && viewModel.selectedPaymentCard.value != null) {
            viewModel.selectedPaymentCard.value?.let {
                val expiryWarningId = viewModel.getExpiryWarningResId(it)
                if (expiryWarningId == null) {
                    requestAutoPayActivation(
                        cardIds as ArrayList<String>, viewModel.selectedPaymentCard.value!!, isUpdate
                    )
                } else {
                    activity?.let { activity ->
                        if (!activity.isFinishing) {
                            DialogUtils.showAlert(activity, getString(expiryWarningId))
                        }
                    }
                }
            }
        }
    }

    /**
     * isUpdate chooses between updating the existing registration and a fresh activation. An
     * update returns silently when no registration id is loaded. Each call returns a new LiveData,
     * observed with viewLifecycleOwner, and every status it emits goes through handleStatus.
     */
    private fun requestAutoPayActivation(vehicleIds: ArrayList<String>, card: ServiceSubtitle, isUpdate: Boolean) {
        activity?.let { activity ->
            if (!activity.isFinishing) {
                if (isUpdate) {
                    val regId = viewModel.registration.value?.id ?: return

                    viewModel.updateAutoPayVehicles(regId, vehicleIds, card, requireActivity())
                        .observe(viewLifecycleOwner) { status ->
                            handleStatus(isUpdate, status)
                        }
                } else {
                    viewModel.activateVehicles(vehicleIds, card, requireActivity()).observe(viewLifecycleOwner) { status ->
                        handleStatus(isUpdate, status)
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the host is an AutoPayActivity that is not finishing.
     */
    private fun setLoading(loading: Boolean) {
        activity?.let { activity ->
            if (!activity.isFinishing) {
                (activity as? AutoPayActivity)?.showLoading(loading)
            }
        }
    }

    private fun setActivityTitle(title: Int) {
        activity?.let { activity ->
            if (!activity.isFinishing) {
                (activity as? AutoPayActivity)?.setPageTitle(title)
            }
        }
    }

    /**
     * LOADING turns loading on, and any other status turns it off first. On SUCCESS the activity
     * result is set to OK. An update then shows an info alert and stays here, while an activation
     * navigates to the completion destination. Other non-error statuses only change loading.
     */
    private fun handleStatus(isUpdate: Boolean, status: RequestStatus) {
        setLoading(status == RequestStatus.LOADING)
        if (status == RequestStatus.SUCCESS) {
            activity?.let { activity ->
                if (!activity.isFinishing) {
                    activity.setResult(Activity.RESULT_OK)
                }
            }
            if (isUpdate) {
                activity?.let { activity ->
                    if (!activity.isFinishing) {
                        DialogUtils.showTitledAlert(
                            activity, getString(R.string.info), getString(R.string.autopay_updated_message), true
                        )
                    }
                }
            } else {
                findNavController().navigate(R.id.payments_to_complete)
            }
        } else if (status == RequestStatus.ERROR) {
            // 1: authentication cancelled, 2: authentication failed
            when (status.errorCode) {
                1 -> showAuthCancelDialog(isUpdate)
                2 -> showAuthFailedDialog(isUpdate)
                else -> DialogUtils.showErrorAlert(
                    requireActivity(), status.message ?: getString(R.string.generic_sorry_error), false
                )
            }
        }
    }

    private fun clearError() {
        viewModel.loadError.value = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAutoPayPaymentBinding.inflate(layoutInflater)

        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive while the fragment
        // instance lives on.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Holds this screen's title while it is visible; onStop puts the general page title back.
        setActivityTitle(R.string.autopay_info_faq_title_four)
    }

    override fun onStop() {
        super.onStop()
        // Restores the title that onStart replaced for this screen.
        setActivityTitle(R.string.autopay_page_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts with whatever card list the shared view model already holds, possibly null, and
        // the paymentCards observer replaces it later.
        adapter = AutoPayPaymentAdapter(viewModel.paymentCards.value).apply {
            addClicks.subscribe { openAddCard() }
            cardSelections.subscribe { viewModel.selectPaymentCard(it) }
        }

        binding!!.paymentMethodsList.adapter = adapter

        // Must run before observeViewModel, because LiveData replays its last value to a new
        // observer and an error from an earlier view would otherwise show again.
        clearError()
        // Add SMS upsell fragment
        if (viewModel.isNewRegistration()) {
            val smsUpsellFragment = SmsUpsellFragment(
                viewModel.smsSettings.value?.smsConfirm ?: false,
                object : (Boolean) -> Unit {
                    override fun invoke(isOn: Boolean) {
                        viewModel.sendAnalytics("autopay_sms_upsell", "Start parking" to if (isOn) "No" else "Yes")
                    }
                },
                object : () -> Unit {
                    // Second callback: shows the SMS fee explanation, which has only a dismiss
                    // button.
                    override fun invoke() {
                        AppAlertDialog.Builder(context)
                            .setTitle(R.string.sms_fees)
                            .setMessage(R.string.sms_fees_message)
                            .setNegativeButton(R.string.dismiss) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                },
                object : (Boolean) -> Unit {
                    // Only this callback stores the SMS choice in the view model, besides sending
                    // analytics and tracking.
                    override fun invoke(isOn: Boolean) {
                        viewModel.sendAnalytics("autopay_sms_upsell", "Start parking" to if (isOn) "Yes" else "No")
                        viewModel.trackStartParkingSms(if (isOn) "On" else "Off")
                        viewModel.setSmsEnabled(isOn)
                    }
                }
            )
            childFragmentManager
                .l().p(R.id.sms_start_upsell_fragment, smsUpsellFragment).j()
        }

        binding!!.activateButton
            .apply {
                // The same hasRegistration flag is passed as isUpdate below, so the "save" label
                // always goes with the update path.
                setText(
                    getString(
                        if (viewModel.hasRegistration()) {
                            R.string.save
                        } else {
                            R.string.autopay_activate
                        }
                    )
                )
                setOnClickListener {
                    // submitPaymentSelection would return silently without a card, so the toast
                    // gives the user feedback here.
                    if (viewModel.selectedPaymentCard.value == null) {
                        Toast.makeText(context, getString(R.string.autopay_no_payment_method_selected), Toast.LENGTH_LONG)
                            .show()
                        return@setOnClickListener
                    }

                    submitPaymentSelection(viewModel.hasRegistration())
                }
            }

        binding!!.moreInfoText.apply {
            // The text is built from two strings, and tapping its link span opens the onboarding
            // dialog.
            text = LinkSpanBuilder()
                .build(
                    getString(R.string.autopay_payment_method_more_info), getString(R.string.autopay_about),
                    object : LinkClickableSpan(context) {
                        override fun onClick(view: View) {
                            showOnboarding()
                        }
                    }
                )
            // Needed so that taps on the clickable span are delivered instead of being ignored by
            // the text view.
            movementMethod = LinkMovementMethod.getInstance()
        }

        viewModel.selectMatchingCard()
        observeViewModel()
        viewModel.sendAnalytics("autopay_payment_selection")
    }
}
