/*
 * Runs the app outside the normal test suite: main starts a ParkingBackend on the port of
 * BuildConfig.BACKEND_URL, runs launch through JUnitCore, then stops the server. launch walks the
 * chain of activities from the launcher entry, and dump prints each screen's visible view tree.
 * The process exit code reports whether launch passed.
 */
package co.uk.zaltevel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import stubs.parking.ParkingBackend;

/**
 * Starts the program as a person would: the stand-in backend on the port of BuildConfig.BACKEND_URL,
 * then the launcher activity under Robolectric (its host here), following each activity it starts
 * and printing every screen it reaches. Not matched by Surefire's includes: run it with run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        // The server is started before the run and stopped before System.exit, which ends the
        // process with 0 only if the test passed.
        ParkingBackend backend = ParkingBackend.start(URI.create(BuildConfig.BACKEND_URL).getPort());
        Result result = JUnitCore.runClasses(LaunchApp.class);
        backend.stop();
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Restricting the query to this package keeps other apps' launchers out; get(0) throws if
        // nothing resolves.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // setClassName makes the intent explicit, so getComponent is non-null on the first pass.
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The walk ends when no activity was started, the started intent names no component, or
        // after five screens, which bounds a cycle such as two screens starting each other.
        for (int screens = 0; next != null && next.getComponent() != null && screens < 5; screens++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Each round runs the tasks posted to the main looper, then sleeps so background
            // threads can post more: about two seconds in all.
            for (int i = 0; i < 100; i++) {          // let Rx and coroutines post their results back
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("Screen: " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            dump(activity.getWindow().getDecorView(), "  ");
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void dump(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // ids made by View.generateViewId() have no name
            }
        }
        // A TextView named "title" holding "Hi" one level down prints as    TextView #title "Hi".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
