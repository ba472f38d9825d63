package co.uk.zaltevel.android.utils.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * One event fans out to every tracker. Mixpanel keeps what it is given in its own
 * database until it flushes, so the events it received can be read back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeEventTrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void trackerOfThisTestsApplication() throws ReflectiveOperationException {
        // an earlier test's tracker writes to that test's application and database
        Field instance = CompositeEventTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void anEventReachesMixpanelUnderItsReadableNameAndUnlistedOnesAreDropped() throws Exception {
        CompositeEventTracker tracker = CompositeEventTracker.getInstance(context);
        JSONObject properties = new EventPropertiesBuilder().putString("Selected from", "Nearby").getParams();

        tracker.track("not_an_app_event", null);
        tracker.track("app_open", properties);

        List<JSONObject> events = awaitMixpanelEvents(1);
        assertEquals(1, events.size());
        assertEquals("App open", events.get(0).getString("event"));
        assertEquals("Nearby", events.get(0).getJSONObject("properties").getString("Selected from"));
    }

    /** Waits until Mixpanel's worker has stored at least the given number of the app's own events. */
    private List<JSONObject> awaitMixpanelEvents(int atLeast) throws Exception {
        File database = context.getDatabasePath("mixpanel");
        List<JSONObject> events = new ArrayList<>();
        for (int tries = 0; tries < 100 && events.size() < atLeast; tries++) {
            Thread.sleep(100);
            events.clear();
            if (!database.exists()) {
                continue;
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor cursor = db.rawQuery("SELECT data FROM events WHERE automatic_data = 0 ORDER BY _id", null)) {
                while (cursor.moveToNext()) {
                    JSONObject event = new JSONObject(cursor.getString(0));
                    // Mixpanel's own once-per-install event, sent to Mixpanel's project
                    if (!"Integration".equals(event.getString("event"))) {
                        events.add(event);
                    }
                }
            } catch (Exception tableNotYetCreated) {
                // the worker creates the table with the first event
            } finally {
                db.close();
            }
        }
        assertTrue("Mixpanel stored " + events.size() + " events", events.size() >= atLeast);
        return events;
    }
}
