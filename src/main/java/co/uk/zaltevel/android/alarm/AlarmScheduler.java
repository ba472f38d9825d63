/*
 * Schedules one reminder broadcast for the first parking session in a list. Any earlier alarm
 * built with the same intent and request code is cancelled first. A new alarm is then set to fire
 * in a window that starts at that session's parsed start date. A null or empty list returns before
 * anything is cancelled.
 */
package co.uk.zaltevel.android.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.account.model.ParkingSession2;

import co.uk.zaltevel.android.utils.ParkingDates;

import java.util.Date;
import java.util.List;

public class AlarmScheduler {

    public static void scheduleReminders(Context context, List<ParkingSession2> parkingSessions) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if(parkingSessions != null && !parkingSessions.isEmpty()) {

            // The action string is the class's simple name, so the cancel below matches any
            // pending intent built here earlier with the same request code.
            final Intent alarmIntent = new Intent(AlarmScheduler.class.getSimpleName());
            final PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, hence the version branch.
            // FLAG_CANCEL_CURRENT replaces any matching pending intent that already exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, 42, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 42, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            alarmManager.cancel(pendingIntent);

            // Only the first session is used. A null start date leaves no alarm at all, because
            // the previous one has already been cancelled.
            final Date startDate = new ParkingDates().parseStartDate(parkingSessions.get(0));

            if(startDate != null) {

                // Fire within a 30 second window from the start date
                alarmManager.setWindow(AlarmManager.RTC, startDate.getTime(),
                        startDate.getTime() + 30000L, pendingIntent);
            }
        }
    }
}
