/*
 * Orders parking sessions by parsed expiry date, latest first. A null expiry becomes
 * Long.MIN_VALUE, the smallest long, so those sessions also sort last.
 */
package co.uk.zaltevel.android.comparators;

import app.account.model.ParkingSession2;

import co.uk.zaltevel.android.utils.ParkingDates;

import java.util.Comparator;
import java.util.Date;

public class ByDateDescending implements Comparator {

    private ParkingDates dateParser = new ParkingDates();

    @Override
    public int compare(Object a, Object b) {

        ParkingSession2 sessionA = (ParkingSession2) a;
        ParkingSession2 sessionB = (ParkingSession2) b;

        Date expiryDateA = dateParser.parseExpiryDate(sessionA);
        Date expiryDateB = dateParser.parseExpiryDate(sessionB);

        long aMilliseconds = expiryDateA == null ? Long.MIN_VALUE : expiryDateA.getTime();
        long bMilliseconds = expiryDateB == null ? Long.MIN_VALUE : expiryDateB.getTime();

        // The operands are swapped to reverse the order: expiries 1000 for A and 2000 for B give
        // 2000 > 1000, so 1 and B comes first. A null B becomes MIN_VALUE < 1000, giving -1 and
        // putting A first.
        if (bMilliseconds < aMilliseconds) {
            return -1;
        } else if (bMilliseconds > aMilliseconds) {
            return 1;
        } else {
            return 0;
        }
    }
}
