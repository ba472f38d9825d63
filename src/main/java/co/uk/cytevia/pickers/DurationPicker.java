/*
 * Treats a TimePicker's hour and minute spinners as a duration. getCurrentTotalMinutes reads the
 * duration back as a single minute count, and setMax caps it: the hour spinner is limited at once,
 * and the minute spinner is limited through a time-changed listener.
 */
package co.uk.cytevia.pickers;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

public class DurationPicker extends TimePicker {
    public DurationPicker(Context context) {
        super(context);
    }

    public DurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DurationPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentTotalMinutes() {
        // Hours times sixty plus minutes, e.g. 2 h 15 min gives 135.
        return (getCurrentHour() * 60) + getCurrentMinute();
    }

    public void setMax(int minutes) {
        // The cap is split into whole hours and leftover minutes, e.g. 130 gives 2 and 10. The
        // minute limit is applied only when the time changes, not at the moment setMax runs. A
        // later setOnTimeChangedListener call replaces this listener and drops the minute cap.
        final int maxHours = minutes / 60;
        final int minutesRemainder = minutes % 60;
        // Limit the hour spinner to the maximum hours and the minute spinner
        // to the remaining minutes once the maximum hour is selected.
        ((NumberPicker) findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"))).setMaxValue(maxHours);
        // Both spinners are found by the platform's own view ids "hour" and "minute" inside the
        // TimePicker layout.
        final NumberPicker minuteSpinner = (NumberPicker) findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        setOnTimeChangedListener(new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hours, int minutes) {
                // At the top hour the minutes stop at the remainder, and any other hour restores
                // 0–59. With a cap of 130, hour 2 allows 0–10 and hour 1 allows 0–59.
                if (hours == maxHours) {
                    minuteSpinner.setMaxValue(minutesRemainder);
                } else {
                    minuteSpinner.setMaxValue(59);
                }
            }
        });
    }
}
