package co.uk.zaltevel.android.widgets

/** Updates the chronometer text once a second and stops the view when the time drops below zero. */
class ChronometerTicker internal constructor(
    private val chronometerView: SessionChronometerView
) : Runnable {
    override fun run() {
        // If ticking stopped or the timer is gone, returning without reposting ends the loop.
        if (chronometerView.ticking && chronometerView.timer != null) {
            val elapsed = chronometerView.timer!!.getElapsedMillis()

            chronometerView.text = chronometerView.timer!!.formatDuration(chronometerView.context, elapsed, true)

            // Negative time is shown once before stopping, and no further tick is posted.
            if (elapsed < 0) {
                chronometerView.stop()
                chronometerView.lifecycleSubject.onNext(null)
            } else {
                chronometerView.postDelayed(this, 1000)
            }
        }
    }
}
