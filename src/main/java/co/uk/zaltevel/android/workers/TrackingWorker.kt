/*
 * Runs as a WorkManager job that asks the Analytics singleton to send its queued events, then
 * reports success.
 */
package co.uk.zaltevel.android.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import co.uk.zaltevel.android.utils.Analytics

/**
 * Flushes any pending analytics events.
 */
class TrackingWorker(private val context: Context, private val params: WorkerParameters) : Worker(context, params) {

    /**
     * WorkManager calls doWork on a background thread, not the main thread.
     */
    override fun doWork(): Result {
        Analytics.getInstance(context).flush()
        return Result.success()
    }
}
