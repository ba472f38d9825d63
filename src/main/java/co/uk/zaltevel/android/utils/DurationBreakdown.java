/*
 * Splits the time between two dates into whole days, hours, minutes and seconds, each part being
 * what is left after the larger units.
 */
package co.uk.zaltevel.android.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DurationBreakdown {

    private long days;
    private long hours;
    private long minutes;
    private long seconds;

    /**
     * @param startTime - the start time; the current time when null
     * @param expiryTime - the expiry time; the start time when null
     */
    public DurationBreakdown(Date startTime, Date expiryTime) {
        Date now = new Date();
        if (startTime == null) {
            startTime = now;
        }
        if (expiryTime == null) {
            expiryTime = startTime;
        }
        long diffInMilliseconds = expiryTime.getTime() - startTime.getTime();
        // Milliseconds are truncated to whole seconds; for example, a gap of 90061000 ms is 90061
        // s, which gives 1 day, 1 hour, 1 minute and 1 second.
        this.seconds = diffInMilliseconds / 1000;
        this.days = TimeUnit.SECONDS.toDays(seconds);
        this.hours = TimeUnit.SECONDS.toHours(seconds) - (this.days * 24);
        this.minutes = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60);
        // This line reads seconds as the total computed above, so it has to stay last.
        this.seconds = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60);
    }

    public long getDays() {
        return days;
    }

    public long getHours() {
        return hours;
    }

    public long getMinutes() {
        return minutes;
    }

    public long getSeconds() {
        return seconds;
    }
}
