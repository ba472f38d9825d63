/*
 * Lets the user choose a booking length, either on a duration picker fed with bookables or from a
 * bottom sheet of tariff periods, depending on what the activity-scoped view model loads.
 * onCreateView inflates and wires the views and picker subjects. onActivityCreated then observes
 * the tariff status and data, loads only when no status exists yet, and restores a tariff or
 * custom duration already held by the session builder. Status changes toggle the spinner, send
 * start-stop zones straight to payment, or show an info dialog. Picker errors, picker durations,
 * data arrival and tariff picks enable the next button, which saves the duration and routes
 * onward.
 */
package co.uk.zaltevel.android.firstBooking.fragments

import androidx.core.content.ContextCompat
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.ChooseTariffBottomSheet
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.firstBooking.FirstBookingViewModel
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder
import co.uk.zaltevel.android.widgets.BookablesDurationPicker
import co.uk.zaltevel.android.widgets.RelativeTimeOffset
import app.account.model.TariffPeriod
import api.model.response.BookingOptionsResponse

/**
 * Lets the user select a duration for the parking session.
 */

class FirstBookingSelectDurationFragment : Fragment() {

    private lateinit var progressBar: View
    private lateinit var durationPicker: BookablesDurationPicker
    private lateinit var durationTitle: TextView
    private lateinit var tariffTextView: TextView
    private lateinit var tariffSelectorIcon: ImageView
    private lateinit var durationLayout: ViewGroup
    private lateinit var nextButton: Button
    private lateinit var eventTracker: CompositeEventTracker

    /**
     * Scoped to the activity, so every booking page shares the same builder, tariffs and status.
     */
    private val viewModel: FirstBookingViewModel by activityViewModels()

    /**
     * One sheet instance lives as long as the fragment and is reused, which is why showing it
     * checks isAdded and subscribing checks hasObservers.
     */
    private val durationDialog = ChooseTariffBottomSheet()
    private val durationFormatter = DateTimeHelper()

    /**
     * Runs after onCreateView, so the lateinit views are already bound when the observers and
     * restore steps touch them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        eventTracker = CompositeEventTracker.getInstance(requireContext())

        viewModel.tariffStatus.observe(viewLifecycleOwner, { onStatusChanged(it) })

        // A status that is already set means tariffs were requested before, so coming back to this
        // page does not reload them.
        if (viewModel.tariffStatus.value == null)
            viewModel.loadTariffs()

        viewModel.tariffs.observe(viewLifecycleOwner, { onTariffDataChanged(it) })

        // Restores a tariff chosen earlier, updating the label, the sheet's selection and the next
        // button.
        viewModel.sessionBuilder.tariff.value?.let { showTariff(it) }

        // The builder keeps the picked duration in minutes.
        val duration = viewModel.sessionBuilder.customDuration.value?.let { RelativeTimeOffset().apply { minutes = it } }
        // A stored value of 0 is skipped, so the picker and button are left as set in
        // onCreateView; if tariffs are not loaded yet the picker is not filled, but the button is
        // still enabled.
        if (duration != null && duration.totalMinutes > NO_DURATION) {
            viewModel.tariffs.value?.let { bookings ->
                durationPicker.setData(
                    duration,
                    bookings.bookables,
                    durationFormatter.getFirstItemMinutes(bookings.tariffs)
                )
            }
            nextButton.isActivated = true
            nextButton.isEnabled = true
        }
    }

    /**
     * UI
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Needed for onCreateOptionsMenu to be called and add the prices action.
        setHasOptionsMenu(true)
        val rootView =
            inflater.inflate(R.layout.fragment_first_booking_select_duration, container, false)
        progressBar = rootView.findViewById(R.id.progress_bar)
        durationPicker = rootView.findViewById(R.id.duration_picker)
        durationLayout = rootView.findViewById(R.id.duration_layout)
        tariffTextView = rootView.findViewById(R.id.tariffText)
        tariffTextView.text = getString(R.string.choose_duration_dialog_title)
        rootView.findViewById<LinearLayout>(R.id.tariffSelector)
        tariffSelectorIcon = rootView.findViewById(R.id.tariffSelectorIcon)
        durationTitle = rootView.findViewById(R.id.headerText)
        nextButton = rootView.findViewById(R.id.nextButton)

        // Disabled until picker data, a positive duration or a tariff choice arrives.
        nextButton.isActivated = false
        nextButton.isEnabled = false

        // The picker reports whether it shows an error; true disables the button.
        durationPicker.errorVisibleSubject.subscribe {
            updateNextButtonState(
                it
            )
        }
        durationPicker.durationSubject.subscribe {
            onDurationChanged(it)
        }

        durationLayout.setOnClickListener { onDurationLayoutClicked(it) }
        nextButton.setOnClickListener { onNextClicked(it) }

        // Extensions and new bookings share this page and differ only in the header here.
        if (viewModel.isExtension()) {
            durationTitle.text = getString(R.string.extend_duration_title)
        } else {
            durationTitle.text =
                getString(R.string.first_time_user_session_options_duration_select_page_title)
        }
        return rootView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_first_booking_prices, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_prices -> {
                // The zone is passed to the prices sheet under the key "zone".
                val zone = viewModel.sessionBuilder.zone
                val args = bundleOf("zone" to zone)
                eventTracker.track("view_pricing",
                    EventPropertiesBuilder()
                        .putString("Zone number", viewModel.sessionBuilder.zone.zoneNumber)
                        .putString("Operator ID", viewModel.sessionBuilder.zone.operatorName)
                        .putString("Flow type", "New")
                        .putString("First time parking", "Yes")
                        .params)
                NavHostFragment.findNavController(this)
                    .navigate(R.id.action_durationPage_to_pricesBottomSheet, args)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Flow controlling
     */
    private fun onStatusChanged(status: Result) {
        // Any status other than these three leaves the screen as it is.
        when {
            status == Result.NONE -> {
                // NONE means tariffs are still loading.
                progressBar.visibility = View.VISIBLE
            }
            status == Result.DEFAULT -> {
                // Start-stop zones need no duration, so the page moves straight on to payment.
                if (viewModel.isStartStopZone()) {
                    val navHostFragment = NavHostFragment.findNavController(this)
                    navHostFragment.navigate(R.id.action_durationPage_to_paymentPage_for_startstop)
                } else
                    progressBar.visibility = View.GONE
            }
            status == Result.EMPTY -> {
                // Skipped when the fragment is not attached to an activity; the message is the
                // status label and the dismiss button is handled by
                // SelectDurationNavigateUpClickListener.
                activity?.let { ctx ->
                    progressBar.visibility = View.GONE
                    val builder = PopupDialog.PopupDialogBuilder(ctx)
                    builder.setTitle(R.string.info)
                    builder.message = status.label
                    builder.setPositiveButton(R.string.dismiss, SelectDurationNavigateUpClickListener(this))
                    builder.show()
                }
            }
        }
    }

    private fun updateNextButtonState(error: Boolean) {
        // Activated and enabled are always set together so the button style matches whether it
        // responds.
        nextButton.isActivated = !error
        nextButton.isEnabled = !error
    }

    private fun onNextClicked(view: View) {
        val duration = durationPicker.selectedDuration
        // Zero minutes means the picker holds nothing, so nothing is saved or tracked. Navigation
        // still goes ahead, and a tariff picked from the list was already saved by onTariffSelected.
        if (duration.totalMinutes > NO_DURATION) {
            viewModel.saveDuration(duration)
            trackDurationSelected(
                durationFormatter.formatDuration(
                    requireContext(),
                    duration.totalMinutes,
                    "minute"
                )
            )
        }
        // A park-again booking has loaded its payment methods and SMS settings already.
        val isPaymentDetailsAvailable = viewModel.bookingStarted.value ?: false
        // Extensions and started bookings go to check-details; everything else loads payment
        // methods first.
        if (viewModel.isExtension() || isPaymentDetailsAvailable) {
            Navigation.findNavController(view)
                .navigate(R.id.action_durationPage_to_checkDetails, null)
        } else {
            Navigation.findNavController(view)
                .navigate(R.id.action_durationPage_to_loadpaymentPage, null)
        }
    }

    /**
     * Tariffs and duration setting
     */

    private fun onTariffDataChanged(tariffData: BookingOptionsResponse?) {
        tariffData?.let {
            // The picker wins when both are present; the tariff list is used only when the picker
            // is not requested or has no bookables. A null or empty tariff list with no picker
            // changes nothing.
            when {
                (it.showDurationPicker && it.bookables != null) -> {
                    durationPicker.visibility = View.VISIBLE
                    durationPicker.bindData(
                        it.bookables,
                        durationFormatter.getFirstItemMinutes(it.tariffs)
                    )
                    nextButton.isActivated = true
                    nextButton.isEnabled = true
                }
                it.tariffs.isNullOrEmpty().not() -> {
                    durationLayout.visibility = View.VISIBLE
                    durationDialog.setTariffs(it.tariffs)
                    // Tariff data can emit again, and without this guard each emission would add a
                    // subscriber, so one pick would be saved and tracked several times.
                    if (!durationDialog.selectionSubject.hasObservers())
                        durationDialog.selectionSubject
                            .subscribe { tariff -> onTariffSelected(tariff) }
                }
            }
        }
    }

    private fun onTariffSelected(tariff: TariffPeriod) {
        showTariff(tariff)
        // Must follow showTariff, since the tracked text is the label that showTariff just wrote.
        trackDurationSelected(tariffTextView.text.toString())
        viewModel.saveTariff(tariff)
    }

    private fun onDurationLayoutClicked(view: View) {
        if (!durationDialog.isAdded)
            durationDialog.show(childFragmentManager, ChooseTariffBottomSheet::class.java.simpleName)
    }

    /**
     * The picker sends minutes: 0 disables the button, 15 enables it.
     */
    private fun onDurationChanged(duration: Int) {
        nextButton.isActivated = duration > NO_DURATION
        nextButton.isEnabled = duration > NO_DURATION
    }

    private fun showTariff(tariff: TariffPeriod) {
        // A non-empty description wins; a null or empty one falls back to formatting duration with
        // its unit, as in a tariff of 2 with unit "hour".
        val durationText = if (TextUtils.isEmpty(tariff.description))
            durationFormatter.formatDuration(
                requireContext(),
                tariff.duration,
                tariff.unit
            ) else tariff.description
        tariffTextView.text = durationText

        // Keeps the sheet's highlighted row in step, including when a tariff is restored in
        // onActivityCreated.
        durationDialog.setSelectedTariff(tariff)

        // Turns the selector icon green once a tariff is chosen.
        tariffSelectorIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.app_green))
        nextButton.isEnabled = true
        nextButton.isActivated = true
    }


    /**
     * Receives either a formatted picker duration or a tariff label, so both paths report the same
     * event.
     */
    private fun trackDurationSelected(duration: String) {
        val eventParams = EventPropertiesBuilder()
            .putString("Zone number", viewModel.sessionBuilder.zone.zoneNumber)
            .putString("Selected duration", duration)
            .putString("Session type", "New")
            .putString("Operator ID", viewModel.sessionBuilder.zone.operatorName)
            .putString("Flow type", "New")
            .putString("First time parking", "Yes")

        // For extensions the Session type key is put again with "Extension" after "New" was put
        // above.
        if (viewModel.isExtension()) {
            eventParams.putString("Session type", "Extension")
        }
        eventTracker.track("tariff_duration_selected", eventParams.params)
    }


    companion object {
        /**
         * Zero minutes marks an empty choice; every check uses strictly greater than this.
         */
        const val NO_DURATION = 0
    }

}
