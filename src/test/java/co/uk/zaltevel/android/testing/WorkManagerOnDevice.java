package co.uk.zaltevel.android.testing;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * WorkManager as the device has it: the manifest's androidx.startup provider (which Robolectric
 * doesn't run) sets it up for the app's process. Each test's application gets its own, with its
 * database in memory and its work run on the thread that queues it, as androidx.work's testing
 * library (not served) would set it up. Set for all tests in robolectric.properties.
 */
@Implements(WorkManager.class)
public class WorkManagerOnDevice {

    private static WorkManagerImpl workManager;

    @Implementation
    protected static WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (workManager == null || workManager.getApplicationContext() != app) {
            Configuration inline = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
            workManager = new WorkManagerImpl(app, inline, new WorkManagerTaskExecutor(Runnable::run), true);
            WorkManagerImpl.setDelegate(workManager);
        }
        return workManager;
    }
}
