/*
 * Shows a session's elapsed time, which advances while the view is started, attached and visible.
 * The start and stop calls and the window and visibility callbacks each update state and then call
 * updateTicking. That method starts or cancels the posted tick runnable only when the combined
 * state changes. A SessionTimer created by setSession supplies the elapsed time and its
 * formatting, and nothing ticks until one is set.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.payment.SessionTimer
import rx.subjects.PublishSubject

/**
 * A special kind of TextView that acts like a Chronometer but just counts
 * up the session timer in real-time.
 */
class SessionChronometerView
constructor(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs, 0) {

    val timer: SessionTimer?
        get() = _timer

    private val tickRunnable: Runnable

    private var _timer: SessionTimer? = null
    internal var ticking: Boolean = false

    private var windowVisible: Boolean = false
    private var started: Boolean = false

    val lifecycleSubject: PublishSubject<Void> = PublishSubject.create()

    init {

        tickRunnable = ChronometerTicker(this)
    }

    private fun updateTicking() {
        val shownAndStarted = windowVisible && started && isShown
        // Acts only on a state change and only with a timer present; calling setSession after
        // start does not begin ticking until another event triggers this check.
        if (shownAndStarted != ticking && null != _timer) {
            ticking = shownAndStarted
            if (shownAndStarted) {
                // Compute next tick time based on the current time.
                val nowRealtime = SystemClock.elapsedRealtime()
                val nowElapsed = _timer!!.getElapsedMillisAt(nowRealtime)
                text = _timer!!.formatDuration(context, nowElapsed, true)

                // Aligns the first tick to the next whole second of elapsedRealtime: at 12,345 ms
                // the remainder is 345, so the delay is 655 ms.
                val delay = 1000L - Math.abs(nowRealtime) % 1000L
                postDelayed(tickRunnable, delay)
            } else {
                // Cancelling the pending runnable stops ticks while the view is hidden, detached
                // or stopped.
                removeCallbacks(tickRunnable)
            }
        }
    }

    fun setSession(session: ParkingSession2) {
        this._timer = SessionTimer(session)
    }

    fun start() {
        started = true
        updateTicking()
    }

    fun stop() {
        started = false
        updateTicking()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching always counts as not visible, even if no window visibility callback arrives.
        windowVisible = false
        updateTicking()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateTicking()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        windowVisible = visibility == View.VISIBLE
        updateTicking()
    }
}
