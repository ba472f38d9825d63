/*
 * Loads the tariffs for a first booking and decides where the booking flow goes next. It first
 * observes the load status and, once it succeeds, switches to observing the tariff response. A
 * registered autopay that is not permitted leads to an autopay dialog. A third-party integration
 * with a start time leads to a non-cancelable late-pay dialog. Otherwise the flow moves on to the
 * start date or duration page. Failed loads are routed by status code to the vehicle page, the bay
 * page or the next page, or to a dismissal dialog. Every path that moves forward without a
 * dedicated navigation ends in navigateToNextPage.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import api.model.response.BookingOptionsResponse
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import java.util.Calendar

class FirstBookingLoadTariffsFragment : Fragment() {

    /**
     * Activity-scoped, so the session builder filled in here is the one later booking pages read.
     */
    val viewModel by activityViewModels<FirstBookingViewModel>()
    private lateinit var progressBar: ProgressBar
    private lateinit var loadTariffsObserver: Observer<Result>

    private val dateFormatter = DateTimeHelper()
    private lateinit var eventTracker: CompositeEventTracker

    /**
     * This runs after onCreateView, so progressBar is set before any status callback touches it.
     * The observer is tied to the view lifecycle, so callbacks stop when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        eventTracker = CompositeEventTracker.getInstance(activity)
        loadTariffsObserver = Observer<Result> { handleLoadTariffsStatus(it) }
        viewModel.loadTariffs().observe(viewLifecycleOwner, loadTariffsObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_first_booking_loading, container, false)
        progressBar = rootView.findViewById(R.id.progress_bar)
        return rootView
    }

    /**
     * A null response does nothing, and the loading screen stays up.
     */
    private fun handleSessionFound(itPaymentFound: BookingOptionsResponse?) {
        itPaymentFound?.run {

            // An unset permission value counts as not permitted, so a registered autopay then
            // always shows the autopay dialog.
            val autoPayPermitted = viewModel.autoPayPermitted().value ?: false
            if (autoPayRegistered && !autoPayPermitted) {
                context?.let {
                    val dialogBuilder = PopupDialog.PopupDialogBuilder(it)
                    dialogBuilder.setTitle(R.string.autopay_title)
                    dialogBuilder.setMessage(R.string.autopay_dialog_message)
                    dialogBuilder.setPositiveButton(
                        R.string.dialog_okay_thanks,
                        TariffsDialogClickListener(this@FirstBookingLoadTariffsFragment)
                    )
                    dialogBuilder.dismissListener = TariffsDismissNavigator(this@FirstBookingLoadTariffsFragment)
                    dialogBuilder.show()
                }
            } else {
                // The elvis branch runs only when there is no integration. apply returns its
                // non-null receiver, so the late-pay path never falls through to it.
                thirdPartyIntegration?.apply {
                    try {
                        // If the activity is gone or finishing, nothing happens, and neither the
                        // dialog nor navigation follows.
                        activity?.takeUnless { it.isFinishing }?.let { activity ->
                            val context = activity.applicationContext
                            val dateFormat = dateFormatter.getDateFormat(context)
                            val timeFormat = dateFormatter.getTimeFormat(context)
                            var startDate: String? = null
                            var endDate: String? = null
                            var startTime: String? = null
                            var endTime: String? = null
                            var startTimeLong: Long? = null
                            utcStart?.let {
                                // A string that cannot be parsed throws here. The catch below then
                                // records it and falls back to onLateCheckFailed.
                                val startMillis = dateFormatter.utcIsoFormat.parse(it)!!.time
                                startDate = dateFormat.format(startMillis)
                                startTime = timeFormat.format(startMillis)
                                startTimeLong = startMillis
                            }// utcStart
                            utcEnd?.let {
                                val endMillis = dateFormatter.utcIsoFormat.parse(it)!!.time
                                endDate = dateFormat.format(endMillis)
                                endTime = timeFormat.format(endMillis)
                            }// utcEnd

                            // Example: with a start and an end the full message offers to pay for
                            // the session. With a start only it offers to complete the booking.
                            // With an end but no start, or neither, the message is null and the
                            // late-pay step is skipped.
                            val (message, positiveButtonText) = when {
                                startTime != null && endTime != null -> Pair(
                                    getString(
                                        R.string.third_party_late_pay_session_found_message_start_and_end_date,
                                        startTime, startDate,
                                        endTime, endDate
                                    ), getString(R.string.pay_for_this_session)
                                )
                                startTime != null -> Pair(
                                    getString(
                                        R.string.third_party_late_pay_session_found_message_start_date_only,
                                        startTime, startDate
                                    ), getString(R.string.complete_this_booking)
                                )
                                else -> Pair(null, null)
                            }

                            if (message != null) {

                                // This is reached only when message is non-null, which needs
                                // startTime, and startTime is set in the same block as
                                // startTimeLong. That is what keeps the !! below from throwing.
                                val latePayClickListener = DialogInterface.OnClickListener { _, _ ->
                                    viewModel.sessionBuilder.setIntegration(this@apply)
                                    viewModel.sessionBuilder.setDateTime(Calendar.getInstance().apply {
                                        timeInMillis = startTimeLong!!
                                    })
                                    trackLatePayChoice(
                                        this@apply.provider,
                                        true
                                    )

                                    // A full session clears any chosen tariff and custom duration.
                                    // It then goes to the payment-only page when isRetrospective
                                    // is 1, and to the payment loading page for any other value.
                                    if (startTime != null && endTime != null) {
                                        viewModel.sessionBuilder.selectTariff(null)
                                        viewModel.sessionBuilder.customDuration.value = null

                                        val action = when (this@apply.isRetrospective) {
                                            1 -> R.id.action_loadTariffsPage_to_paymentOnlyPage
                                            else -> R.id.action_loadTariffsPage_to_loadPaymentPage
                                        }
                                        findNavController().navigate(action)
                                    } else {
                                        navigateToNextPage()
                                    }
                                }

                                // Declining drops the integration from the session and continues
                                // as if no late-pay session had been found.
                                val latePayCancelClickListener = DialogInterface.OnClickListener { _, _ ->
                                    viewModel.sessionBuilder.setIntegration(null)
                                    trackLatePayChoice(
                                        this@apply.provider,
                                        false
                                    )
                                    onLateCheckFailed()
                                }

                                val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
                                // The dialog cannot be dismissed without a choice, so one of the
                                // two listeners always decides the navigation.
                                dialogBuilder.cancelable = false
                                dialogBuilder.setTitle(R.string.third_party_late_pay_session_found_title)
                                dialogBuilder.message = message
                                dialogBuilder.verticalActions = true
                                dialogBuilder.positiveText = positiveButtonText
                                dialogBuilder.positiveListener = latePayClickListener
                                dialogBuilder.setNegativeButton(
                                    R.string.dismiss,
                                    latePayCancelClickListener
                                )
                                dialogBuilder.create().show()
                            } else {
                                onLateCheckFailed()
                            }
                        }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        onLateCheckFailed()
                    }
                } ?: navigateToNextPage()
            }

        }
    }//handleSessionFound

    /**
     * Sets the flag before navigating, so pages reached afterwards can see that the late-pay check
     * has already been handled.
     */
    private fun onLateCheckFailed() {
        viewModel.sessionBuilder.isLatePayChecked.value = true
        navigateToNextPage()
    }

    /**
     * Sends one analytics event per late-pay choice. The Provider property is "Sagoss" only for
     * that provider and an empty string for any other or null provider, and Selection is "Pay" or
     * "Skip".
     */
    private fun trackLatePayChoice(provider: Provider?, pay: Boolean) {
        eventTracker.track(
            "Book Parking: Late pay option",
            EventPropertiesBuilder()
                .putString("Provider", if(provider == Provider.Sagoss) "Sagoss" else "")
                .putString("Selection", if(pay) "Pay" else "Skip")
                .getParams()
        )
    }

    /**
     * NONE shows the spinner, DEFAULT hands over to the tariff response, and EMPTY carries the
     * error label and code. Any other status is ignored.
     */
    private fun handleLoadTariffsStatus(status: Result) {
        if(status == Result.NONE) progressBar.visibility = View.VISIBLE
        else if(status == Result.DEFAULT) {

            progressBar.visibility = View.GONE

            // Stops handling status updates once loading has succeeded, then reacts to the tariff
            // data itself through handleSessionFound.
            viewModel.tariffStatus.removeObserver(loadTariffsObserver)
            viewModel.tariffs.observe(
                viewLifecycleOwner
            ) { handleSessionFound (it) }

        }//else if
        else if(status == Result.EMPTY) {

            // Without an attached activity no dialog can be built, so the handler returns and
            // leaves the spinner showing.
            val activity = activity ?: return
            progressBar.visibility = View.GONE

            val errorMsg = status.label

            // The code decides the destination. Codes 47 and 48 send the user back to the vehicle
            // page and the bay number page, 12 continues to the next page, and any other code
            // stays here.
            when (status.code) {
                47 -> {
                    // The dialog is built on the activity rather than on this fragment, so it is
                    // shown after navigating away.
                    findNavController().navigate(R.id.action_loadTariffsPage_to_vehiclePage)
                    val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
                    dialogBuilder.setTitle(R.string.swap_vehicle_vehicle_not_permitted)
                    dialogBuilder.message = errorMsg
                    dialogBuilder.setPositiveButton(R.string.dismiss, null)
                    dialogBuilder.show()
                }
                48 -> {
                    findNavController().navigate(R.id.action_loadTariffsPage_to_bayNumberPage)
                    val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
                    dialogBuilder.setTitle(R.string.info)
                    dialogBuilder.message = errorMsg
                    dialogBuilder.setPositiveButton(R.string.dismiss, null)
                    dialogBuilder.show()
                }
                12 -> {

                    navigateToNextPage()

                    val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
                    dialogBuilder.setTitle(R.string.info)
                    dialogBuilder.message = errorMsg
                    dialogBuilder.setPositiveButton(R.string.dismiss, null)
                    dialogBuilder.show()
                }
                else -> {
                    val dialogBuilder = PopupDialog.PopupDialogBuilder(activity)
                    dialogBuilder.setTitle(R.string.info)
                    dialogBuilder.message = errorMsg
                    // This is the only error branch that does not navigate first, and its dismiss
                    // button is given a listener for this fragment.
                    dialogBuilder.setPositiveButton(R.string.dismiss, FinishActivityClickListener(this))
                    dialogBuilder.show()
                }
            }//when
        }//else if

    }//handleLoadTariffsStatus

    /**
     * Asks for a start date only when the session allows choosing a time and none has been set
     * yet. In every other case it goes straight to the duration page.
     */
    fun navigateToNextPage() {
        if (viewModel.sessionBuilder.isTimeSelectable() && viewModel.sessionBuilder.dateTime.value == null) {
            findNavController().navigate(R.id.action_loadTariffsPage_to_startDatePage)
        } else {
            findNavController().navigate(R.id.action_loadTariffsPage_to_durationPage)
        }
    }
}
