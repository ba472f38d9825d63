/*
 * Orders parking sessions by parsed expiry date, earliest first. An expiry that parses to null is
 * treated as Long.MAX_VALUE, so those sessions sort last, and two nulls compare equal.
 */
package co.uk.zaltevel.android.comparators;

import app.account.model.ParkingSession2;

import co.uk.zaltevel.android.utils.ParkingDates;

import java.util.Comparator;
import java.util.Date;

public class ByDateAscending implements Comparator {

    private ParkingDates dateParser = new ParkingDates();

    @Override
    public int compare(Object a, Object b) {

        ParkingSession2 sessionA = (ParkingSession2) a;
        ParkingSession2 sessionB = (ParkingSession2) b;

        Date expiryDateA = dateParser.parseExpiryDate(sessionA);
        Date expiryDateB = dateParser.parseExpiryDate(sessionB);

        long aMilliseconds = expiryDateA == null ? Long.MAX_VALUE : expiryDateA.getTime();
        long bMilliseconds = expiryDateB == null ? Long.MAX_VALUE : expiryDateB.getTime();

        // Comparing instead of subtracting avoids long overflow and int truncation. For example,
        // an expiry of 1000 against a null one gives 1000 < MAX_VALUE, so the result is -1 and the
        // dated session comes first.
        if (aMilliseconds < bMilliseconds) {
            return -1;
        } else if (aMilliseconds > bMilliseconds) {
            return 1;
        } else {
            return 0;
        }
    }
}
