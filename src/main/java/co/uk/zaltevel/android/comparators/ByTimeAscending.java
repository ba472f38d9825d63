/*
 * Orders parking sessions by parsed start time, earliest first. A start that parses to null is
 * treated as Long.MAX_VALUE, so those sessions go last, and two nulls compare equal.
 */
package co.uk.zaltevel.android.comparators;

import app.account.model.ParkingSession2;

import co.uk.zaltevel.android.utils.ParkingDates;

import java.util.Comparator;
import java.util.Date;

public class ByTimeAscending implements Comparator {

    private ParkingDates dateParser = new ParkingDates();

    @Override
    public int compare(Object a, Object b) {

        ParkingSession2 sessionA = (ParkingSession2) a;
        ParkingSession2 sessionB = (ParkingSession2) b;

        Date startTimeA = dateParser.parseStartDate(sessionA);
        Date startTimeB = dateParser.parseStartDate(sessionB);

        long aMilliseconds = startTimeA == null ? Long.MAX_VALUE : startTimeA.getTime();
        long bMilliseconds = startTimeB == null ? Long.MAX_VALUE : startTimeB.getTime();

        // For example, starts of 500 and 900 give -1, so the 500 session comes first. Comparing
        // rather than subtracting keeps the extreme values from overflowing.
        if (aMilliseconds < bMilliseconds) {
            return -1;
        } else if (aMilliseconds > bMilliseconds) {
            return 1;
        } else {
            return 0;
        }
    }
}
