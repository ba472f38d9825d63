/*
 * Orders parking sessions by parsed start time, latest first. A null start becomes Long.MIN_VALUE,
 * so those sessions sort after the dated ones.
 */
package co.uk.zaltevel.android.comparators;

import app.account.model.ParkingSession2;

import co.uk.zaltevel.android.utils.ParkingDates;

import java.util.Comparator;
import java.util.Date;

public class ByTimeDescending implements Comparator {

    private ParkingDates dateParser = new ParkingDates();

    @Override
    public int compare(Object a, Object b) {

        ParkingSession2 sessionA = (ParkingSession2) a;
        ParkingSession2 sessionB = (ParkingSession2) b;

        Date startTimeA = dateParser.parseStartDate(sessionA);
        Date startTimeB = dateParser.parseStartDate(sessionB);

        long aMilliseconds = startTimeA == null ? Long.MIN_VALUE : startTimeA.getTime();
        long bMilliseconds = startTimeB == null ? Long.MIN_VALUE : startTimeB.getTime();

        // b is tested first to reverse the order: starts of 500 for A and 900 for B give 900 >
        // 500, so 1 and B goes first. A null start, as MIN_VALUE, loses against dated starts.
        if (bMilliseconds < aMilliseconds) {
            return -1;
        } else if (bMilliseconds > aMilliseconds) {
            return 1;
        } else {
            return 0;
        }
    }
}
