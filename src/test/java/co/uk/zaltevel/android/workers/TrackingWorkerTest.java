package co.uk.zaltevel.android.workers;

import static org.junit.Assert.assertEquals;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

import co.uk.zaltevel.android.SplashScreenActivity;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.utils.Analytics;

/**
 * An event Amplitude holds (it uploads in batches, every 30 s or 30 events) goes out at
 * once when the tracking worker runs. The app's start queues it to run every 15 minutes; the test
 * runs it at once, with the parameters WorkManager would give it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingWorkerTest extends BackendTest {

    @Test
    public void theWorkerUploadsTheHeldEvents() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();   // the app's start sets Amplitude up
        Analytics.getInstance(app).logEvent("location_search");
        WorkInfo queued = WorkManager.getInstance(app).getWorkInfosByTag(TrackingWorker.class.getName()).get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, queued.getState());

        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new TrackingWorker(app, parameters).doWork());

        waitUntil(() -> backend.analyticsEvents().contains("Choose location: Search"));   // within 20 s
    }
}
