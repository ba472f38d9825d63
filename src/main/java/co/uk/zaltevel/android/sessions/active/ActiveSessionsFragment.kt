/*
 * Shows the user's active parking sessions as a snapping carousel and turns each card's button
 * taps into screens or access actions. onCreateView builds the CarouselAdapter first, and
 * onViewCreated then attaches it, starts observing the shared SessionsViewModel and subscribes the
 * adapter's click streams. Each session-list change refreshes the home-screen widget, the empty
 * state, the carousel, the shared count and the title. Stop-parking screens from cards, doors and
 * confirmed exits all go through one result launcher, and an OK result is reported back through
 * stopParkingResult. Door and barrier actions use the access points already on the session, or
 * fetch them first when absent, before showing a picker.
 */
package co.uk.zaltevel.android.sessions.active

import access.AccessPoint
import analytics.EventBuilder
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearSnapHelper
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.SessionDetailsActivity
import co.uk.zaltevel.android.StopParkingActivity
import co.uk.zaltevel.android.SwapVehicleActivity
import co.uk.zaltevel.android.VatReceiptActivity
import co.uk.zaltevel.android.ZoneLoadingActivity
import co.uk.zaltevel.android.dialogs.ActivityDialogBarcode
import co.uk.zaltevel.android.findmycar.FindMyCarActivity
import co.uk.zaltevel.android.sessions.active.carousel.CarouselAdapter
import co.uk.zaltevel.android.utils.BarcodeLookup
import co.uk.zaltevel.android.utils.DialogUtils
import co.uk.zaltevel.android.utils.SessionTypeMapper
import co.uk.zaltevel.android.utils.createParkingIdMapper
import co.uk.zaltevel.android.utils.tracker
import co.uk.zaltevel.android.widgets.ProminentLayoutManager
import ctt.uk.co.api.zaltevel.rest.models.data.Session
import databinding.ActiveSessionsBinding
import decorations.CarouselItemDecoration
import dialogs.AppDialog
import dialogs.ItemPickerDialog
import location.LocationViewModel
import observers.observeOnce
import sessions.SessionsViewModel
import widget.WidgetUpdater

class ActiveSessionsFragment : Fragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity read and write the same
     * sessions, loading flag and stop-parking result.
     */
    private val sessionsViewModel by activityViewModels<SessionsViewModel>()
    /**
     * Only its count is used here, which onSessionsChanged sets to the number of active sessions.
     */
    private val countViewModel by activityViewModels<LocationViewModel>()

    private val parkingIdMapper = createParkingIdMapper()
    private val sessionTypeMapper = SessionTypeMapper()
    private val barcodeLookup = BarcodeLookup()

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws through the !! in the getter.
     */
    private var _binding: ActiveSessionsBinding? = null

    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ActiveSessionsBinding.inflate(layoutInflater)
        // Seeded with whatever the shared sessions LiveData holds at this moment; later lists
        // reach it through updateSessions in onSessionsChanged.
        adapter = CarouselAdapter(sessionsViewModel.sessions.value)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private lateinit var adapter: CarouselAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ProminentLayoutManager needs a Context; without one, the layout manager is set to null.
        binding.activeSessionsCarousel.layoutManager = context?.let { ProminentLayoutManager(it) }
        binding.activeSessionsCarousel.adapter = adapter
        val snapHelper = LinearSnapHelper()
        // The snap helper settles the carousel so one card comes to rest in the centre after a
        // fling.
        snapHelper.attachToRecyclerView(binding.activeSessionsCarousel)

        binding.activeSessionsCarousel.addItemDecoration(CarouselItemDecoration())

        // Placeholder count of 0 until the first sessions emission rewrites the title.
        binding.activeSessionsTitle.text = getString(R.string.sessions_active_with_placeholder, 0)

        // Tied to the view lifecycle, so callbacks stop before _binding is cleared in
        // onDestroyView; an already-set value is delivered straight away.
        sessionsViewModel.sessions.observe(viewLifecycleOwner, Observer(::onSessionsChanged))
        sessionsViewModel.message.observe(viewLifecycleOwner, Observer(::onMessage))

        bindAdapterActions()
    }

    /**
     *  This function allows the adapter to activate its methods when the button of a card item are clicked.
     */
    private fun bindAdapterActions() {
        // Subscriptions go to the adapter created in the latest onCreateView, so a recreated view
        // subscribes its new adapter again.
        adapter.apply {
            endClicks.subscribe {
                onExtendSession(it)
            }
            findCarClicks.subscribe {
                onShowDetails(it)
            }
            changeClicks.subscribe {
                onFindMyCar(it)
            }
            payClicks.subscribe {
                onChangeVrm(it)
            }
            extendClicks.subscribe {
                onViewVatReceipt(it)
            }
            zoneClicks.subscribe {
                onStopParking(it)
            }
            swapClicks.subscribe {
                onOpenDoors(it)
            }
            detailsClicks.subscribe {
                onOpenBarriers(it)
            }
            stopClicks.subscribe {
                onShowBarcode(it)
            }
            barcodeClicks.subscribe {
                onShowFirstBarcode(it)
            }

        }
    }

    /**
     * Registered as a property initializer so registration happens while the fragment is being
     * constructed, before it is started; onStopParking, onDoorSelected and onExitConfirmed all
     * reuse it.
     */
    private val stopParkingLauncher = registerForActivityResult(StartActivityForResult()) {
        onStopParkingResult(it)
    }

    /*
     * Obtaining what the adapter carries and make the specific actions for a button.
     */

    private fun onChangeVrm(session: Session) {
        context?.let {
            // For example, a card session in zone 1234 yields an event with that zone number, the
            // mapped audit link and type, and "Card" as its source.
            val analyticsEvent = EventBuilder()
                .put("Zone number", session.zoneNumber)
                .put("Parking ID", parkingIdMapper.map(session.auditlink))
                .put("Session type", sessionTypeMapper.map(session.type.toString()))
                .put("Selected from", "Card")
                .build()
            tracker(it).track("sessions_change_vrm", analyticsEvent)

            startActivity(SwapVehicleActivity.createIntent(it, session, true))
        }
    }

    private fun onViewVatReceipt(session: Session) {
        context?.let {
            startActivity(VatReceiptActivity.createIntent(it, session, "Active Session List"))
        }
    }

    private fun onStopParking(session: Session) {
        context?.let {
            // No access point is passed here, unlike the exit-dialog route.
            stopParkingLauncher.launch(StopParkingActivity.createIntent(it, session, null))
        }
    }

    private fun onOpenDoors(session: Session) {
        openDoors(session)
    }

    private fun onOpenBarriers(session: Session) {
        openBarriers(session)
    }

    private fun onShowBarcode(session: Session) {

        // When the lookup finds no barcode for the session, or the fragment has no activity,
        // nothing is launched.
        barcodeLookup.find(session)?.let {
            activity?.let { activity ->
                startActivity(ActivityDialogBarcode.getIntentForBarcode(activity, session, it))
            }
        }
    }

    private fun onShowFirstBarcode(session: Session) {
        // Passes the first access barcode under "param_barcode". With no access barcode, nothing
        // is shown.
        val barcode = session.accessBarcodes?.firstOrNull() ?: return
        val intent = Intent(activity, ActivityDialogBarcode::class.java)
        intent.putExtra("param_barcode", barcode)
        activity?.startActivity(intent)
    }

    private fun onExtendSession(session: Session) {
        context?.let { startActivity(ZoneLoadingActivity.createIntentToExtendSession(it, session)) }
    }

    private fun onShowDetails(session: Session) {
        context?.let { startActivity(SessionDetailsActivity.createIntent(it, session)) }
    }

    private fun onFindMyCar(session: Session) {
        context?.let { startActivity(FindMyCarActivity.createIntent(it, session)) }
    }

    private fun openDoors(session: Session) {
        // A null doors list means the session carries none yet, so they are fetched; an empty but
        // non-null list goes straight to the picker, which reports that there are no doors.
        val list = session.properties?.doors
        if (list == null) {
            // The shared loading flag is raised for the fetch and lowered on both success and
            // failure.
            sessionsViewModel.loading.value = true
            sessionsViewModel.loadAccessPoints(session)?.observeOnce(viewLifecycleOwner) { response ->
                if (response.isSuccess) {
                    sessionsViewModel.loading.value = false
                    // Only doors whose isAvailable is true are offered from the fetched response.
                    val doors = response.data?.properties?.doors?.filter { it.isAvailable }
                    showDoorPicker(session, doors)
                } else {
                    sessionsViewModel.loading.value = false
                }
            }
        } else {
            showDoorPicker(session, list)
        }
    }

    private fun openBarriers(session: Session) {
        // Same fetch-when-null pattern as openDoors; a null or empty result ends in the exit
        // dialog with no specific barrier.
        val barriers = session.properties?.barriers
        if (barriers == null) {
            sessionsViewModel.loading.value = true
            sessionsViewModel.loadAccessPoints(session)?.observeOnce(viewLifecycleOwner) { response ->
                if (response.isSuccess) {
                    sessionsViewModel.loading.value = false
                    showBarrierPicker(session, response.data?.properties?.barriers)
                } else {
                    sessionsViewModel.loading.value = false
                }
            }
        } else {
            showBarrierPicker(session, barriers)
        }
    }

    /**
     * For example, a list of three sessions hides the empty view, gives the adapter three cards,
     * sets the shared count to 3 and puts 3 into the title.
     */
    private fun onSessionsChanged(sessions: List<Session>) {
        // Runs first, so the widget follows the same list the carousel shows.
        WidgetUpdater.update(context, sessions)
        binding.activeSessionsEmpty.visibility = if (sessions.isEmpty()) View.VISIBLE else View.GONE
        adapter.updateSessions(sessions)
        countViewModel.count.value = sessions.size
        binding.activeSessionsTitle.text = getString(R.string.sessions_active_with_placeholder, sessions.size)
    }

    private fun onMessage(message: String) {
        DialogUtils.showDialog(activity, message, false)
    }

    private fun onStopParkingResult(result: ActivityResult) {
        // Only RESULT_OK is reported; a cancelled or failed stop-parking screen leaves
        // stopParkingResult unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            sessionsViewModel.stopParkingResult.value = true
        }
    }

    private fun showExitDialog(session: Session, accessPoint: AccessPoint?) {
        // Shows a cancellable confirmation whose message is HTML-formatted with the access point's
        // label; confirming starts stop parking for that access point.
        AppDialog.Builder(activity)
            .setCancelable(true)
            .setTitle(R.string.activity_session_open_exit_title)

            .setMessage(
                HtmlCompat.fromHtml(
                    getString(
                        R.string.activity_booking_open_multi_exit_message,
                        accessPoint?.label
                    ),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            )
            .setPositiveButton(
                R.string.activity_session_open_exit_positive_button
            ) { dialog, which ->
                onExitConfirmed(
                    session,
                    accessPoint,
                    dialog,
                    which
                )
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .show()
    }

    private fun onExitConfirmed(session: Session, accessPoint: AccessPoint?, dialog: DialogInterface, which: Int) {
        // Carries the chosen barrier, or null when the session had no barriers, into the
        // stop-parking screen.
        val intent = activity?.let { StopParkingActivity.createIntent(it, session, accessPoint) }
        stopParkingLauncher.launch(intent)
    }

    private fun showDoorPicker(session: Session, doors: List<AccessPoint>?) {
        // Null and empty lists are treated alike: a long toast is shown instead of a picker.
        if (doors == null || doors.isEmpty()) {
            Toast.makeText(context, R.string.activity_session_open_door_no_doors, Toast.LENGTH_LONG).show()
            return
        }
        val titleRes = getString(R.string.activity_session_open_door_title)
        val pickerBuilder = ItemPickerDialog<AccessPoint>(activity, titleRes)
        pickerBuilder.setItems(doors)

        // The built picker emits the chosen door, which is handed on together with the session it
        // belongs to.
        pickerBuilder.build().subscribe {
            onDoorSelected(session, it)
        }
    }

    private fun onDoorSelected(session: Session, door: AccessPoint) {
        // When openAccessPoint returns null nothing happens; a failed response is also ignored,
        // and only a successful open moves on to stop parking.
        sessionsViewModel.openAccessPoint(session, door)?.let {
            it.observeOnce(viewLifecycleOwner) { response ->
                if (response.isSuccess) {
                    context?.let {
                        stopParkingLauncher.launch(StopParkingActivity.createIntent(it, session, null))
                    }
                }
            }
        }
    }

    private fun showBarrierPicker(session: Session, barriers: List<AccessPoint>?) {
        // With no barriers to choose from, the user still gets the exit confirmation, without a
        // named access point.
        if (barriers == null || barriers.isEmpty()) {
            showExitDialog(session, null)
        } else {
            val titleRes = getString(R.string.dialog_title_open_barrier)
            val pickerBuilder = ItemPickerDialog<AccessPoint>(context, titleRes)
            pickerBuilder.setItems(barriers)

            pickerBuilder.build().subscribe {
                onBarrierSelected(session, it)
            }
        }
    }

    /**
     * Unlike a chosen door, a chosen barrier is not opened directly; it first goes through the
     * exit confirmation dialog.
     */
    private fun onBarrierSelected(session: Session, barrier: AccessPoint) {
        showExitDialog(session, barrier)
    }
}
