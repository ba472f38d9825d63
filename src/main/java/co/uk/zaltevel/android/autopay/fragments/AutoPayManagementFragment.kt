/*
 * Shows an active AutoPay setup: card subtitle and expiry state, linked vehicles, zone count and
 * an optional SMS upsell. It also offers deactivate, info, map, payments and vehicles actions.
 * Display data arrives as LiveData from the activity-scoped AutoPayViewModel and ZonesViewModel,
 * is observed against the view lifecycle and is written straight into the view binding.
 * Deactivation either goes to a reasons flow gated by remote config or shows a confirmation
 * dialog. The dialog path then follows the view model's load state to toggle progress, record
 * analytics and finish or restart the host activity. SMS changes are saved through the view model,
 * and the result arrives in handleSmsResponse or handleSmsError.
 */
package co.uk.zaltevel.android.autopay.fragments

import a3.AutoPayInfoDialog
import a3.SmsUpsellFragment
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import b3.AutoPayPage
import bh.ApiResponse
import c3.ZonesViewModel
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.autopay.AutoPayActivity
import co.uk.zaltevel.android.autopay.viewModels.AutoPayViewModel
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.EventTrackerUtils
import co.uk.zaltevel.android.utils.DialogUtils
import co.uk.zaltevel.android.utils.SubtitleFormatter
import ih.ResponseMessages
import j3.AutoPayManagementBinding
import m5.EventTracker
import n3.AppAlertDialog
import r3.LoadState
import xg.AutoPayStatus

class AutoPayManagementFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks that can outlive the view
     * must check it rather than use binding.
     */
    private var _binding: AutoPayManagementBinding? = null

    /**
     * Throws if read while no view exists, so only code that runs with a live view may use it.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so page, status and SMS values are shared with the activity's
     * other fragments.
     */
    private val viewModel: AutoPayViewModel by activityViewModels()

    private fun onDeactivateSuccess() {
        Toast.makeText(
            context,
            getString(R.string.autopay_deactivate_success),
            Toast.LENGTH_LONG
        ).show()

        // If the flow started from the account page, a fresh AutoPayActivity is started before
        // this one finishes; from any other page the activity just closes.
        val page = viewModel.currentPage.value
        if (page != AutoPayPage.ACCOUNT) {
            activity?.finish()
        } else {
            context?.run {
                startActivity(Intent(context, AutoPayActivity::class.java))
            }

            activity?.finish()
        }
    }

    private val zonesViewModel: ZonesViewModel by activityViewModels()

    private val subtitleFormatter = SubtitleFormatter()

    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    private lateinit var eventTracker: EventTracker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container; the toolbar title is set only when the host
        // is an AutoPayActivity.
        _binding = AutoPayManagementBinding.inflate(layoutInflater)

        (activity as? AutoPayActivity)?.setToolbarTitle(R.string.autopay_page_title)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        eventTracker = EventTrackerUtils.getEventTracker(context)

        setupClickListeners()
        observeViewModels()
    }

    private fun setupClickListeners() {
        binding.deactivateButton.setOnClickListener(::onDeactivateClicked)
        binding.infoButton.setOnClickListener(::onInfoClicked)

        // Each row click passes its own action id to the same navigation call.
        binding.mapContainer.setOnClickListener(::onMapClicked)
        binding.paymentsContainer.setOnClickListener(::onPaymentsClicked)
        binding.vehiclesContainer.setOnClickListener(::onVehiclesClicked)
    }

    private fun observeViewModels() {
        // Both this observer and updateCardDetails write expiryBanner, so whichever value arrives
        // last decides its visibility.
        viewModel.expiryBannerVisible.observe(viewLifecycleOwner, ::updateExpiryBanner)
        viewModel.autoPayStatus.observe(viewLifecycleOwner, ::updateCardDetails)

        zonesViewModel.zonesState.observe(viewLifecycleOwner, ::updateMapSection)

        viewModel.smsUpsellVisible.observe(viewLifecycleOwner, ::updateSmsUpsell)
    }

    private fun onDeactivateClicked(v: View) {
        // The remote config flag picks the reasons flow or the plain confirmation dialog; the init
        // analytics event below is sent in both cases.
        if (RemoteConfig.getInstance().getBoolean("show_autopay_deactivate_reason_flow")) {
            n1.d_2.a(this).K(R.id.action_autoPayManagementFragment_to_autoPayDeactivationReasons)
        } else {
            showDeactivateDialog()
        }

        viewModel.sendAnalytics("autopay_deactivate_init")
    }

    private fun showDeactivateDialog() {
        // With no loaded status or id, no dialog is shown.
        val autoPayId = viewModel.autoPayStatus.value?.id ?: return
        AppAlertDialog.Builder(context)
            .setTitle(R.string.autopay_deactivate_title)
            .setMessage(R.string.autopay_deactivate_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.autopay_deactivate,
                DialogInterface.OnClickListener { _, _ ->
                    onDeactivateConfirmed(autoPayId)
                })
            .create()
            .run {
                // Only shown while the fragment still has a context
                val context = this@AutoPayManagementFragment.context ?: return
                // The red positive button colour is applied to the built dialog before it is
                // shown.
                setPositiveButtonColor(ContextCompat.getColor(context, R.color.red))
                show()
            }
    }

    private fun onDeactivateConfirmed(autoPayId: Int) {
        // Each confirmation adds a new observer to the LiveData returned by deactivate, tied to
        // the view lifecycle so it stops when the view is destroyed.
        viewModel.deactivate(autoPayId).observe(viewLifecycleOwner) { state ->
            showProgress(state == LoadState.LOADING)
            // Success and error are only acted on while the host activity is not finishing; the
            // other states only toggle progress.
            if (state == LoadState.SUCCESS) {
                activity?.takeIf { !it.isFinishing }?.let { hostActivity ->
                    viewModel.sendAnalytics("autopay_deactivation", "Outcome" to "Success")
                    // RESULT_OK is set only when the flow is on the payment methods page, and it
                    // is set before onDeactivateSuccess finishes the activity.
                    if (viewModel.currentPage.value == AutoPayPage.PAYMENT_METHODS) {
                        hostActivity.setResult(Activity.RESULT_OK)
                    }

                    onDeactivateSuccess()
                }
            } else if (state == LoadState.ERROR) {
                // The failure text falls back to the generic sorry message when the error state
                // has none, and the same text goes to both analytics and the dialog.
                activity?.takeIf { !it.isFinishing }?.let { hostActivity ->
                    val failureReason = state.message
                        ?: getString(R.string.generic_sorry_error)

                    viewModel.sendAnalytics(
                        "autopay_deactivation",
                        "Outcome" to "Failure",
                        "Failure reason" to failureReason
                    )
                    DialogUtils.showErrorDialog(
                        hostActivity,
                        failureReason,
                        false
                    )
                }
            }
        }
    }

    private fun onInfoClicked(v: View) {
        // Shown synchronously in the child fragment manager, tagged with the dialog's class name.
        AutoPayInfoDialog().showNow(childFragmentManager, AutoPayInfoDialog::class.java.simpleName)
    }

    private fun onMapClicked(v: View) {
        n1.d_2.a(this).K(R.id.management_to_map)
    }

    private fun onPaymentsClicked(v: View) {
        n1.d_2.a(this).K(R.id.management_to_payments)
    }

    private fun onVehiclesClicked(v: View) {
        n1.d_2.a(this).K(R.id.management_to_vehicles)
    }

    private fun updateExpiryBanner(isCardExpiredOrExpiring: Boolean) {
        val expiryBannerVisibility = if (isCardExpiredOrExpiring) View.VISIBLE else View.GONE
        binding.expiryBanner.visibility = expiryBannerVisibility
    }

    private fun updateCardDetails(autoPayStatus: AutoPayStatus?) {
        val subtitle = autoPayStatus?.subtitle

        // A null status or subtitle hides the card subtitle, and the expiry views below then keep
        // their previous values.
        binding.cardSubtitle.visibility = if (subtitle == null) View.GONE else View.VISIBLE

        subtitle?.let {
            binding.cardSubtitle.text = subtitleFormatter.format(context, subtitle)
            // Both views use the same isCardExpired check, so they show or hide together.
            binding.expiryBanner.visibility =
                if (viewModel.isCardExpired(subtitle)) View.VISIBLE else View.GONE
            binding.expiredSubtitle.visibility =
                if (viewModel.isCardExpired(subtitle)) View.VISIBLE else View.GONE
        }

        val vehicles = autoPayStatus?.vehicles
        binding.vehiclesSubtitle.visibility =
            if (vehicles.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Registrations are joined with ", ", so AB12 and CD34 give "AB12, CD34"; a null
        // registration adds an empty entry, and a null list gives "".
        binding.vehiclesSubtitle.text = vehicles?.joinToString { it.registration ?: "" } ?: ""

    }

    private fun updateMapSection(loadState: LoadState?) {
        // A null state matches no branch and leaves progress and the subtitle unchanged.
        when (loadState) {
            LoadState.LOADING -> {
                showProgress(true)
            }
            LoadState.SUCCESS -> {
                showProgress(false)
                binding.mapSubtitle.visibility = View.VISIBLE
                // The count is read from zonesViewModel.zones when success arrives, and null zones
                // show as 0.
                binding.mapSubtitle.text = getString(
                    R.string.autopay_locations_number,
                    zonesViewModel.zones.value?.size ?: 0
                )
            }
            LoadState.ERROR -> {
                showProgress(false)
                binding.mapSubtitle.visibility = View.GONE
            }
        }
    }

    private fun updateSmsUpsell(isVisible: Boolean) {
        binding.smsUpsell.visibility = if (isVisible) View.VISIBLE else View.GONE

        // Every true emission builds a new SmsUpsellFragment for the sms_upsell container. It gets
        // the current enabled flag, with null settings counting as off, and three callbacks:
        // record an opt-out (true is sent as "No"), show the fees dialog, and save and track a
        // toggle.
        if (isVisible) {
            childFragmentManager
                .l()
                .p(
                    R.id.sms_upsell,
                    SmsUpsellFragment(
                        viewModel.smsSettings.value?.enabled == true,
                        { optOut ->
                            viewModel.sendAnalytics(
                                "autopay_sms_upsell",
                                "SMS value set" to (if (optOut) "No" else "Yes")
                            )
                        }, {
                            // Informational only; dismissing it changes no setting.
                            AppAlertDialog.Builder(context)
                                .setTitle(R.string.sms_fees)
                                .setMessage(R.string.sms_fees_message)
                                .setNeutralButton(R.string.dismiss) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .show()
                        }, { optedIn ->
                            updateSmsSetting(optedIn)
                            // Analytics and start-parking tracking are sent as soon as the toggle
                            // fires, before the save result is known.
                            viewModel.sendAnalytics(
                                "autopay_sms_upsell",
                                "SMS value set" to (if (optedIn) "Yes" else "No")
                            )
                            viewModel.trackStartParkingSms(if (optedIn) "On" else "Off")
                        }
                    )
                )
                .j()
        }
    }

    private fun updateSmsSetting(smsSetting: Boolean) {
        // Progress is shown before the save starts, and both result handlers clear it.
        showProgress(true)
        // The view model gets the new value before the save call is made.
        viewModel.setSmsEnabled(smsSetting)
        // Completed responses go to handleSmsResponse and thrown errors go to handleSmsError
        // through this call chain.
        viewModel.saveSmsSettings()
            .w(ym.a_2.b())
            .N(`in`.a_2.d())
            .K(::handleSmsResponse, ::handleSmsError)
    }

    private fun handleSmsResponse(response: ApiResponse) {
        // Nothing happens once the activity is gone or finishing, so no error dialog opens on a
        // closing window.
        activity?.let { activity ->
            if (activity.isFinishing) return

            // Every branch clears progress; a failed response shows its own message when
            // ResponseMessages has one, otherwise the generic error text.
            if (response.isSuccessful) {
                showProgress(false)
            } else if (ResponseMessages.hasMessage(response)) {
                showProgress(false)
                DialogUtils.showError(
                    activity,
                    ResponseMessages.getMessage(response)
                )
            } else {
                showProgress(false)
                DialogUtils.showError(activity, DialogUtils.getGenericErrorMessage(context))
            }
        }
    }

    private fun handleSmsError(throwable: Throwable) {
        activity?.let { activity ->
            if (activity.isFinishing) return

            showProgress(false)
            // The message comes from the throwable via DialogUtils.getErrorMessage.
            DialogUtils.showError(activity, DialogUtils.getErrorMessage(throwable))
        }
    }

    // Swaps the main content for the progress indicator while loading
    private fun showProgress(shouldShow: Boolean) {
        // Returns quietly when the view is gone, because deactivation and SMS callbacks can arrive
        // after onDestroyView.
        val binding = _binding ?: return
        // Content and indicator are always set to opposite visibility; map loading, deactivation
        // and SMS saving all call this, so the latest call decides what shows.
        binding.mainContent.visibility = if (shouldShow) View.GONE else View.VISIBLE
        binding.progressLayout.progressStatus.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }
}
