/*
 * Drives the Sessions tab through MainActivity's active-sessions shortcut intent after logging in
 * and booking sessions through the inherited SessionBookings helpers. Every test first waits for a
 * page's list to fill through shown, then acts on the rendered rows. The checks cover the page
 * counts, the clicks that start other activities, a cancel confirmed through dialogs and verified
 * on the backend, and the tab's count badge updating after the captured reminder alarm fires. The
 * backend clock moves only through backend.advanceClock.
 */
package co.uk.zaltevel.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.SessionDetailsActivity;
import co.uk.zaltevel.android.findmycar.FindMyCarActivity;
import co.uk.zaltevel.android.testing.SessionBookings;
import co.uk.zaltevel.android.testing.Views;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

/**
 * The Sessions tab of Home (opened as the app's shortcut opens it): its three pages, the
 * active card's actions, cancelling a scheduled session, the reminder alarm refreshing the
 * tab's count.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingHistoryFragmentTest extends SessionBookings {

    /**
     * The shortcut intent must land on the sessions tab; every test relies on that before looking
     * for the tab's recyclers.
     */
    private MainActivity openSessionsTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivity.createActiveSessionsIntent(app)).setup().get();
        assertEquals(R.id.navigation_sessions, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        return activity;
    }

    /**
     * Returns the adapter's item count once rows are laid out, not just once data is present. An
     * empty list never meets the condition, so a page expected to be empty can't be checked with
     * this helper.
     */
    private static int shown(RecyclerView list) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void theTabShowsActiveScheduledAndExpiredPages() {
        logIn();
        bookHour(0);
        bookHour(180);
        MainActivity activity = openSessionsTab();

        // The expected counts depend on what logIn and the two bookings leave on the backend for
        // this account. Each page's recycler is only looked up after the pager has been moved to
        // that page.
        assertEquals(1, shown(activity.findViewById(R.id.active_sessions_recycler)));
        ViewPager pager = activity.findViewById(R.id.history_pager);
        pager.setCurrentItem(1);
        assertEquals(1, shown(activity.findViewById(R.id.scheduled_sessions_recycler)));
        pager.setCurrentItem(2);
        assertEquals(2, shown(activity.findViewById(R.id.expired_sessions_recycler)));
    }

    @Test
    public void anActiveCardOpensTheDetailsAndFindMyCar() {
        logIn();
        bookHour(0);
        MainActivity activity = openSessionsTab();
        RecyclerView active = activity.findViewById(R.id.active_sessions_recycler);
        shown(active);

        // Tapping the card itself starts SessionDetailsActivity, while the card's own find-my-car
        // button starts FindMyCarActivity. getNextStartedActivity removes each intent from the
        // queue it reads, so the second assertion only sees the second start.
        active.getChildAt(0).performClick();
        assertEquals(SessionDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        active.getChildAt(0).findViewById(R.id.find_my_car_button).performClick();
        assertEquals(FindMyCarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScheduledSessionIsCancelled() {
        logIn();
        bookStopStart("1002", 180);
        MainActivity activity = openSessionsTab();
        ((ViewPager) activity.findViewById(R.id.history_pager)).setCurrentItem(1);
        RecyclerView scheduled = activity.findViewById(R.id.scheduled_sessions_recycler);
        shown(scheduled);

        // The cancel button opens a confirmation dialog, which is read as the latest dialog and
        // confirmed with its positive button.
        scheduled.getChildAt(0).findViewById(R.id.cancel_button).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_button).performClick();

        // Waits for a dialog other than the confirmation, that is, the one shown after the cancel
        // request finishes.
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(Views.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.activity_session_cancel_parking_title)));
        // Asks the backend directly for the account's FUTURE sessions, bypassing the UI, so the
        // test proves the cancel reached the server.
        assertEquals(0, first(new app.api.SessionListTask(app, ValidityStatus.FUTURE, null, 99, null, null).execute()).getSessions().size());
    }

    @Test
    public void theReminderAlarmRefreshesTheActiveCount() throws Exception {
        logIn();
        bookHour(0);
        MainActivity activity = openSessionsTab();
        shown(activity.findViewById(R.id.active_sessions_recycler));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Taken after the active list has shown, so the next scheduled alarm is the one the app
        // set up for the booked session.
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getNextScheduledAlarm();

        TextView count = activity.findViewById(R.id.navigation).findViewById(R.id.sessions_count);
        // The badge must read 1 before the clock moves, so the later 0 can only come from the
        // refresh.
        waitUntil(() -> "1".contentEquals(count.getText()));
        // Moves the backend clock by 61 × 60 = 3660 (61 minutes if counted in seconds), so the
        // session booked by bookHour(0) is no longer active when the alarm fires.
        backend.advanceClock(61 * 60);
        // Robolectric's AlarmManager only records alarms, so the test fires the captured
        // PendingIntent by hand.
        reminder.operation.send();
        waitUntil(() -> "0".contentEquals(count.getText()));
    }
}
