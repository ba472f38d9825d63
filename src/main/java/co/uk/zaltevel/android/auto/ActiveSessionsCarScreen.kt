/*
 * Car app screen that loads the user's active parking sessions and renders them as a list
 * template. Loading starts in onStart, and its RxJava subscription is cancelled in onStop. The
 * success and error callbacks store results in loaded, errorMessage and sessions, then call
 * invalidate so the host asks for a new template. onGetTemplate then picks, in order, a loading
 * pane, an error message, an empty-state message or the session list; both message states offer a
 * see-nearby action.
 */
package co.uk.zaltevel.android.auto

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Pane
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.LifecycleOwner
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.model.ZoneType
import co.uk.zaltevel.android.payment.SessionTimer
import co.uk.zaltevel.android.utils.ParkingDates
import co.uk.zaltevel.android.utils.UiUtils
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus
import api.model.response.SessionsResponse
import app.api.SessionListTask
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import util.car.CarIcons
import java.util.ArrayList

class ActiveSessionsCarScreen(context: CarContext) : BaseScreen(context) {
    private var loaded = false
    private var errorMessage: String? = null
    private var subscription: Subscription? = null
    /**
     * Replaced wholesale on each successful load and kept as is on failure.
     */
    private var sessions: List<SessionTimer> = ArrayList()
    private val autoUtils = AutoUtils()
    private val sessionUtils = ParkingDates()

    init {
        // Registers the screen with its own lifecycle so the onStart and onStop overrides receive
        // events.
        lifecycle.addObserver(this)
    }

    private fun onSessionsLoaded(response: SessionsResponse) {
        if (response.isSuccess) {
            val sessions = response.sessions
            // Sessions are ordered by sortStopStartFirst, and each is wrapped in a SessionTimer
            // that onGetTemplate uses for the timer text and the stop-start flag.
            val sortedSessions = sessionUtils.sortStopStartFirst(sessions)
            this.sessions = sortedSessions.map { SessionTimer(it) }.toMutableList()
            errorMessage = null
        } else {
            val errors = response.errors
            // Falls back to the generic error text when the response carries no errors; otherwise
            // only the first error's message is used. If that message is itself null or empty,
            // onGetTemplate treats it as no error.
            errorMessage = if (errors.isNullOrEmpty()) UiUtils.getGenericErrorMessage(carContext) else errors[0].errorMessage
        }
        // Set on both outcomes so the loading pane is left even on failure; invalidate makes the
        // host call onGetTemplate again.
        loaded = true
        invalidate()
    }

    private fun onSessionsError(throwable: Throwable) {
        loaded = true
        errorMessage = UiUtils.getErrorMessage(throwable, carContext.getString(R.string.generic_sorry_error))
        invalidate()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Cancelling here stops a response that arrives after the screen stops from updating
        // fields or invalidating.
        subscription?.unsubscribe()
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Requests sessions with ACTIVE validity on an IO thread and delivers results on the main
        // thread, where onGetTemplate reads the fields. loaded is not reset, so after a restart
        // the previous content stays visible until the new response arrives.
        subscription = SessionListTask(carContext, ValidityStatus.ACTIVE, null, 5, null, null).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> onSessionsLoaded(response) }, { error -> onSessionsError(error) })
    }

    override fun onGetTemplate(): Template {
        // Before the first response arrives, only a loading pane with a back action is shown.
        if (!loaded) {
            val template: PaneTemplate
            val pane: Pane
            val paneBuilder = Pane.Builder()
            paneBuilder.setLoading(true)
            pane = paneBuilder.build()
            val builder = PaneTemplate.Builder(pane)
            builder.setTitle(carContext.getString(R.string.auto_loading))
            builder.setHeaderAction(Action.BACK)
            template = builder.build()
            return template
        }
        // The error and empty states build the same message template except for the text and the
        // listener attached to the see-nearby action; both listeners receive this screen.
        if (!errorMessage.isNullOrEmpty()) {
            val message: String
            val builder: MessageTemplate.Builder
            val actionBuilder: Action.Builder
            val template: MessageTemplate
            message = errorMessage!!
            builder = MessageTemplate.Builder(message)
            builder.setTitle(carContext.getString(R.string.auto_active_sessions))
            builder.setHeaderAction(Action.BACK)
            actionBuilder = Action.Builder()
            actionBuilder.setTitle(carContext.getString(R.string.auto_see_nearby))
            actionBuilder.setBackgroundColor(CarColor.GREEN)
            val navigateIcon = IconCompat.createWithResource(carContext, R.drawable.ic_navigate_white)
            CarIcons.setIcon(actionBuilder, navigateIcon)
            actionBuilder.setOnClickListener(ActiveSessionsNearbyTapListener(this))
            builder.addAction(actionBuilder.build())
            template = builder.build()
            return template
        }

        if (sessions.isEmpty()) {
            val message: String
            val builder: MessageTemplate.Builder
            val actionBuilder: Action.Builder
            val template: MessageTemplate
            message = carContext.getString(R.string.auto_active_sessions_will_show_here)
            builder = MessageTemplate.Builder(message)
            builder.setTitle(carContext.getString(R.string.auto_active_sessions))
            builder.setHeaderAction(Action.BACK)
            actionBuilder = Action.Builder()
            actionBuilder.setTitle(carContext.getString(R.string.auto_see_nearby))
            actionBuilder.setBackgroundColor(CarColor.GREEN)
            val navigateIcon = IconCompat.createWithResource(carContext, R.drawable.ic_navigate_white)
            CarIcons.setIcon(actionBuilder, navigateIcon)
            actionBuilder.setOnClickListener(ActiveSessionsNearbyClickListener(this))
            builder.addAction(actionBuilder.build())
            template = builder.build()
            return template
        }

        val template: ListTemplate
        val builder: ListTemplate.Builder
        val sessionBuilder: ItemList.Builder = ItemList.Builder()

        for (sessionModel in sessions) {
            val session = sessionModel.session
            // Off-street zones get the off-street icon; every other zoneType, null included, gets
            // the on-street icon.
            val icon: CarIcon = if (ZoneType.OFF_STREET.value == session.zoneType) CarIcons.toCarIcon(IconCompat.createWithResource(carContext, R.drawable.ic_auto_offstreet)) else CarIcons.toCarIcon(IconCompat.createWithResource(carContext, R.drawable.ic_auto_onstreet))
            val timer = sessionModel.formatDuration(carContext, sessionModel.getElapsedMillis(), false)
            // Stop-start sessions are labelled with time passed and others with time remaining;
            // both are formatted from the same getElapsedMillis value.
            val title: String = if (sessionModel.stopStart) {
                carContext.getString(R.string.auto_time_passed, timer)
            } else {
                carContext.getString(R.string.auto_time_remaining, timer)
            }
            // Summary line: zone, first vehicle's registration (if any) and the session type
            val summary = StringBuilder(session.zoneName)
            summary.append(" \u2022 ")
            // Example: zone "Z", first vehicle "V1" and a stop-start charge give "Z • V1 • "
            // followed by the start-stop label. With no vehicles, the registration and its
            // separator are skipped.
            val vrm = session.vehicles?.firstOrNull()?.vrm
            if (vrm != null) {
                summary.append(vrm)
                summary.append(" \u2022 ")
            }
            // A chargeMethod matching neither STOPSTART nor BUYTIME adds no label, so the summary
            // ends in the separator.
            val actionType = session.chargeMethod
            if (actionType == ActionType.STOPSTART.value) {
                summary.append(carContext.getString(R.string.auto_start_stop))
            } else if (actionType == ActionType.BUYTIME.value) {
                summary.append(carContext.getString(R.string.auto_buy_time))
            }
            sessionBuilder.addItem(Row.Builder().apply {
                setImage(icon)
                setTitle(title)
                addText(summary.toString())
            }.build())
        }

        builder = ListTemplate.Builder()
        builder.setTitle(carContext.getString(R.string.auto_active_sessions))
        builder.setHeaderAction(Action.BACK)
        builder.setSingleList(sessionBuilder.build())
        template = builder.build()
        return template
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
