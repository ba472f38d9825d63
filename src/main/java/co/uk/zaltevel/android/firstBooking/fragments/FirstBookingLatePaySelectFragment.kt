/*
 * Shows one late-pay or post-pay parking session, passed in the fragment arguments, and lets the
 * user either pay for it or skip it. onViewCreated reads the ThirdPartyIntegration argument, fills
 * the option card and wires the pay and skip buttons. Both buttons show the progress layout and
 * log an analytics event, then observe a LiveData from the activity-scoped FirstBookingViewModel:
 * on success they navigate, on failure they show an error dialog and restore the content. The view
 * model's sessionBuilder holds session state shared across the booking flow, and the binding
 * exists only between onCreateView and onDestroyView.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import analytics.PropertiesBuilder
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.utils.Analytics
import co.uk.zaltevel.android.utils.DialogUtils
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import databinding.FragmentFirstBookingLatePaySelectBinding
import dialogs.InfoDialogFragment
import extensions.formatDate
import extensions.formatTime
import extensions.toZonedDateTime
import extensions.toZonedDateTimeUTC
import integrations.ThirdPartyIntegration
import models.AutoPayState
import models.EnforcementType
import spans.ClickableTextSpan
import java.util.Date

/**
 * Sub-screen for selecting a Late Pay option.
 */
class FirstBookingLatePaySelectFragment : Fragment() {
    /**
     * Backing field for the view binding; it is null outside the view lifecycle so the fragment
     * does not hold views after onDestroyView.
     */
    private var _binding: FragmentFirstBookingLatePaySelectBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only from
     * view-lifecycle callbacks such as the button handlers.
     */
    private val binding: FragmentFirstBookingLatePaySelectBinding
        get() = _binding!!

    /**
     * Scoped to the activity, so every fragment in that activity reads and writes the same
     * sessionBuilder state.
     */
    private val viewModel: FirstBookingViewModel by activityViewModels()

    /**
     * Stores the integration and its start date in the session before loading payment status, so
     * the check-details screen can use them. The observer is tied to viewLifecycleOwner, and
     * result states other than SUCCESS and ERROR are ignored, so the progress layout stays visible
     * for them.
     */
    private fun onPayClick(integration: ThirdPartyIntegration, date: Date?, view: View) {
        with(viewModel) {
            sessionBuilder.setIntegration(integration)
            sessionBuilder.setEarliestStartDate(date.toZonedDateTime())
        }
        setLoading(true)
        trackSelection(integration, true)
        viewModel.loadPaymentStatus().observe(viewLifecycleOwner) { result ->
            when (result) {
                AutoPayState.SUCCESS -> {
                    findNavController().navigate(R.id.action_latePaySelect_to_checkDetailsPage)
                }
                // On failure the selected option is cleared so the session does not keep a choice
                // that was not paid, and the content is shown again so the user can retry.
                AutoPayState.ERROR -> with(viewModel) {
                    sessionBuilder.selectedOption.value = null

                    val error = result.errorMessage

                    showError(error)
                    setLoading(false)
                }
            }
        }
    }

    /**
     * Skipping clears the selected option before loading tariffs, but clears the integration only
     * after tariffs load successfully, so a failed load leaves the integration in place.
     */
    private fun onContinueClick(integration: ThirdPartyIntegration, view: View) {
        viewModel.sessionBuilder.selectedOption.value = null
        setLoading(true)
        trackSelection(integration, false)
        viewModel.loadTariffs(true).observe(viewLifecycleOwner) { result ->
            when (result) {

                AutoPayState.SUCCESS -> {
                    viewModel.sessionBuilder.setIntegration(null)
                    findNavController().navigate(getDestinationId(viewModel))
                }
                AutoPayState.ERROR -> {
                    showError(result.errorMessage)
                    setLoading(false)
                }
            }
        }
    }

    /**
     * Builds the tappable text: the span covers the whole string, from 0 to length. A tap logs an
     * event and shows an info dialog for the ANPR enforcement type. The text is drawn at the
     * small-button text size whenever a context is available.
     */
    private fun createWhatsThisSpan(): SpannableString {
        val clickListener = object : ClickableTextSpan(context) {
            override fun onClick(widget: View) {
                Analytics.getInstance(this@FirstBookingLatePaySelectFragment.context)
                    .logEvent("late_pay_whats_this_clicked")
                InfoDialogFragment(EnforcementType.ANPR.value)
                    .showNow(
                        childFragmentManager,
                        InfoDialogFragment::class.java.simpleName
                    )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                this@FirstBookingLatePaySelectFragment.context?.resources?.let {
                    ds.textSize = it.getDimension(R.dimen.btn_small_text_size)
                }
            }
        }
        val text = getString(R.string.whats_this)
        return SpannableString(text).apply { setSpan(clickListener, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    /**
     * Picks the next screen after skipping: the start-date page when canContinueToPayment() is
     * true, otherwise the duration selection page.
     */
    private fun getDestinationId(viewModel: FirstBookingViewModel): Int {
        return if (viewModel.canContinueToPayment()) {
            R.id.action_latePaySelect_to_startDatePage
        } else {
            R.id.action_latePaySelect_to_selectDuration
        }
    }

    /**
     * Shows nothing when the fragment has no activity or the activity is finishing, so no dialog
     * is attached to a window that is going away.
     */
    private fun showError(error: String) {
        activity?.takeIf { !it.isFinishing }?.let {
            DialogUtils.showErrorDialog(it, error)
        }
    }

    /**
     * Toggles the content and progress layouts together, so exactly one of the two is visible.
     */
    private fun setLoading(active: Boolean): Unit = with(binding) {
        content.run {
            visibility = if (active) View.GONE else View.VISIBLE
        }
        progressLayout.root.apply {
            visibility = if (active) View.VISIBLE else View.GONE
        }
    }

    /**
     * Provider is "Sagoss" only for that provider and empty for any other. Type is "LatePay" when
     * the session has no end time and "PostPay" when it has one. Selection records pay versus
     * skip.
     */
    private fun trackSelection(selected: ThirdPartyIntegration, isPaying: Boolean) {
        val providerAffiliation = if (selected.provider == Provider.Sagoss) {
            "Sagoss"
        } else {
            ""
        }
        val selection = if (selected.endTime == null) "LatePay" else "PostPay"

        Analytics.getInstance(context).trackEvent(
            "Book Parking: Late pay option",
            PropertiesBuilder()
                .put("Provider", providerAffiliation)
                .put("Type", selection)
                .put("Selection", if (isPaying) "Pay" else "Skip")
                .build(),
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFirstBookingLatePaySelectBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views so the fragment does not keep them after the view is destroyed.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Appends the link after a space; LinkMovementMethod is needed for the clickable span to
        // receive taps.
        binding.descriptionText.run {
            append(" ")
            append(createWhatsThisSpan())
            movementMethod = LinkMovementMethod.getInstance()
        }

        // With no integration argument, nothing is filled in and neither button gets a click
        // listener.
        arguments?.getParcelable<ThirdPartyIntegration>("ThirdPartyIntegration")?.let { integration ->
            val postStart = integration.startTime.toZonedDateTimeUTC()
            val payEnd = integration.endTime.toZonedDateTimeUTC()

            binding.latePayOption.run {
                startDateText.text = formatDate(postStart, context)

                startTimeText.text = formatTime(postStart, context)

                // When formatDate yields a value, the session counts as post-pay: primary text
                // colour, information message hidden and post-pay subtext. When it yields null,
                // the field shows a pending label in the secondary colour, the information message
                // is shown and the late-pay subtext is used.
                endDateText.apply {
                    text = formatDate(payEnd, this@FirstBookingLatePaySelectFragment.context)?.also {
                        setTextColor(
                            ContextCompat.getColor(context, R.color.btn_pn_quaternary_select_text)
                        )
                        binding.informationMessageView.visibility = View.GONE
                        binding.subtext.text = getString(R.string.postpay_select_subtext)
                    } ?: run {
                        getString(R.string.session_details_pending).also {
                            setTextColor(
                                ContextCompat.getColor(context, R.color.btn_pn_quaternary_select_secondary_text)
                            )
                        }.also {
                            binding.informationMessageView.visibility = View.VISIBLE
                            binding.subtext.text = getString(R.string.latepay_select_subtext)
                        }
                    }
                }

                endTimeText.text = formatTime(payEnd, context)

                // Passes the integration's own start time as the session's earliest start date.
                payButton.setOnClickListener { onPayClick(integration, integration.startTime, it) }
            }

            binding.skipButton.setOnClickListener { onContinueClick(integration, it) }
        }
    }

    @Keep
    companion object
}
