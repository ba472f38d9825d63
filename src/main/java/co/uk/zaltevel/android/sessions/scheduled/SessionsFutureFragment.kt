/*
 * Shows the user's scheduled parking sessions, which it reads from a view model shared with the
 * host activity, and turns card actions into screens, analytics and cancel requests. onViewCreated
 * sets up the date and time formats and the list, then observes futureSessions. Each emission
 * shows either the empty placeholder or a new SessionsAdapter whose click streams are wired to the
 * navigation methods. Cancelling asks for confirmation first, then observes the status from
 * cancelSession; a CONFIRM status shows a summary dialog that sets refreshTrigger. The binding and
 * formats exist only while the view exists.
 */
package co.uk.zaltevel.android.sessions.scheduled

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.SessionDetailsActivity
import co.uk.zaltevel.android.SwapVehicleActivity
import co.uk.zaltevel.android.VatReceiptActivity
import co.uk.zaltevel.android.ZoneLoadingActivity
import co.uk.zaltevel.android.utils.Analytics
import co.uk.zaltevel.android.utils.DateFormatHelper
import co.uk.zaltevel.android.utils.DialogUtils
import co.uk.zaltevel.android.utils.SessionUtils
import ctt.uk.co.api.zaltevel.rest.models.data.Session
import viewmodels.SessionsViewModel
import databinding.FragmentSessionsFutureBinding
import adapters.SessionsAdapter
import java.text.SimpleDateFormat
import analytics.EventBuilder
import dialogs.AppDialog
import api.ApiRequestStatus

class SessionsFutureFragment : Fragment() {

    /**
     * activityViewModels returns the activity's instance, so this fragment shares futureSessions
     * and refreshTrigger with the activity's other fragments.
     */
    private val viewModel: SessionsViewModel
        by activityViewModels()

    private val tag = SessionsFutureFragment::class.java.simpleName

    /**
     * Turns a session's auditlink into the "Parking ID" value sent with the change-vehicle
     * analytics event.
     */
    private val parkingIdFormatter = Analytics.getParkingIdMapper()
    private var binding: FragmentSessionsFutureBinding? = null
    private val sessionDateParser = SessionUtils()
    private val dateFormatFactory = DateFormatHelper()
    /**
     * Both formats stay null until onViewCreated, and the cancel summary formats the start time
     * with them through safe calls.
     */
    private var dateFormat: SimpleDateFormat? = null
    private var timeFormat: SimpleDateFormat? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val sessionsBinding get() = binding!!

    private fun openSessionDetails(session: Session) {
        val context: Context = context ?: return
        val intent = SessionDetailsActivity.createIntent(context, session)
        startActivity(intent)
    }

    private fun openSwapVehicle(session: Session) {
        val context: Context = context ?: return
        // The event records which zone and session were used, and that the change was started from
        // the card.
        val properties = EventBuilder()
            .put("Zone number", session.zoneNumber)
            .put("Parking ID", parkingIdFormatter.format(session.auditlink))
            .put("Session type", getString(R.string.sessions_scheduled))
            .put("Selected from", "Card")
            .build()
        Analytics.getTracker(context).trackEvent("sessions_change_vrm", properties)
        val intent = SwapVehicleActivity.createIntent(context, session, true)
        startActivity(intent)
    }

    /**
     * With 3 sessions the placeholder is hidden and the list is shown with a new adapter; with 0
     * the placeholder is shown and the old adapter is left hidden in place.
     */
    private fun updateSessionList(sessions: List<Session>) {
        sessionsBinding.futureSessionsEmpty.visibility =
            if (sessions.isEmpty()) View.VISIBLE else View.GONE
        sessionsBinding.futureSessionsRecycler.visibility =
            if (sessions.isEmpty()) View.GONE else View.VISIBLE

        if (sessions.isNotEmpty()) {
            val adapter = SessionsAdapter(sessions)
            // Each new adapter has its click streams wired here before it is attached, so every
            // emission from futureSessions rebinds all five actions.
            bindAdapterActions(adapter)
            sessionsBinding.futureSessionsRecycler.adapter = adapter
        }
    }

    private fun bindAdapterActions(adapter: SessionsAdapter) {
        adapter.zoneLoadingClicks().subscribe {
            openZoneLoading(it)
        }
        adapter.detailsClicks().subscribe {
            openSessionDetails(it)
        }
        adapter.swapVehicleClicks().subscribe {
            openSwapVehicle(it)
        }
        adapter.cancelClicks().subscribe {
            showCancelParkingPrompt(it)
        }
        adapter.vatReceiptClicks().subscribe {
            openVatReceipt(it)
        }
    }

    private fun openVatReceipt(session: Session) {
        val context: Context = context ?: return
        val intent = VatReceiptActivity.createIntent(context, session, "Future Session List")
        startActivity(intent)
    }

    private fun showCancelParkingPrompt(session: Session) {
        // Returns early when the fragment has no context; the dialog itself is built on the
        // activity.
        context ?: return
        AppDialog.Builder(activity)
            .setMessage(getString(R.string.activity_session_cancel_parking_confirm_message))
            .setNegativeButton(R.string.activity_session_cancel_parking_confirm_negative_button)
            { dialog, _ -> dialog.dismiss() }
            .setButton(R.string.activity_session_cancel_parking_confirm_positive_button)
            { _, _ -> cancelParking(session) }
            .show()
    }

    private fun cancelParking(session: Session) {
        // The observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed;
        // each cancel adds its own observer.
        viewModel.cancelSession(session)
            .observe(viewLifecycleOwner) { status ->
                if (ApiRequestStatus.ERROR == status) {
                    // Uses the error's own message when it has one, otherwise a generic apology.
                    val message = status.message ?: getString(R.string.generic_sorry_error)
                    context?.let {
                        DialogUtils.showDialog(it, getString(R.string.info), message, null)
                    }
                }
                if (ApiRequestStatus.CONFIRM == status) {
                    showCancelConfirmDialog(session)
                }
            }
    }

    private fun showCancelConfirmDialog(session: Session) {
        val activity = activity ?: return
        if (activity.isFinishing) return

        // The parsed start is shown with the time and then the date, in the argument order the
        // string resource expects.
        val sessionStartTime = sessionDateParser.parseStartDate(session)
        val startDate = dateFormat?.format(sessionStartTime?.time)
        val startTime = timeFormat?.format(sessionStartTime?.time)
        val message = activity.getString(
            R.string.activity_session_cancel_parking_confirm,
            startTime,
            startDate
        )
        AppDialog.Builder(activity)
            .setTitle(activity.getString(R.string.activity_session_cancel_parking_title))
            .setMessage(message)
            .setOnShowListener { viewModel.refreshTrigger.value = true }
            .setButton(R.string.activity_session_cancel_parking_confirm_negative_button)
            { dialog, _ ->
                dialog.dismiss()
                viewModel.refreshTrigger.value = true
            }.show()
    }

    private fun openZoneLoading(s: Session) {
        val context: Context = context ?: return
        startActivity(ZoneLoadingActivity.createIntentToExtendSession(context, s))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated from the fragment's own inflater with no parent, and the returned
        // root is used as the fragment's view.
        binding = FragmentSessionsFutureBinding.inflate(layoutInflater)
        return sessionsBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The formats are built here because requireContext() needs the fragment to be attached,
        // which it is once the view exists.
        dateFormat = dateFormatFactory.getDateFormat(requireContext())
        timeFormat = dateFormatFactory.getTimeFormat(requireContext())
        sessionsBinding.futureSessionsRecycler.layoutManager = LinearLayoutManager(requireContext())
        viewModel.futureSessions.observe(viewLifecycleOwner) { updateSessionList(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the fragment does not hold on to destroyed views; sessionsBinding
        // throws if it is read after this.
        binding = null
    }
}
