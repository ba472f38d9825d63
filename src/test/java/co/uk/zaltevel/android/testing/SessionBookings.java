package co.uk.zaltevel.android.testing;

import org.junit.Before;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import api.model.response.EnrolCheckResult;
import app.account.model.ParkingSession2;
import app.account.request.BookingRequest;
import app.api.ConfirmRequest;
import app.api.SessionListTask;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

/**
 * Books sessions for the demo account through the app's own booking request, as the tests of the
 * sessions screens need them: a stop/start session (the station car park 1002 or the ParkBee
 * garage 1006) or a paid hour at the High Street (1001), now or later.
 */
public abstract class SessionBookings extends BackendTest {

    /** Each test starts from the seed data, without the sessions an earlier test booked. */
    @Before
    public void startFromSeed() {
        restartBackend();
    }

    protected ParkingSession2 bookStopStart(String zoneId) {
        return bookStopStart(zoneId, 0);
    }

    /** A stop/start session starting in the given minutes (0 = now). */
    protected ParkingSession2 bookStopStart(String zoneId, int startInMinutes) {
        BookingRequest booking = new BookingRequest();
        booking.setZoneId(zoneId);
        booking.setVehicleId("V2001");
        startIn(booking, startInMinutes);
        return book(booking);
    }

    /** One paid hour with the demo account's Visa, starting in the given minutes (0 = now). */
    protected ParkingSession2 bookHour(int startInMinutes) {
        BookingRequest booking = new BookingRequest();
        booking.setZoneId("1001");
        booking.setVehicleId("V2001");
        booking.setDuration(1);
        booking.setUnit("Hour");
        booking.setPaymentMethod(1);
        booking.setPaymentMethodId("C3001");
        startIn(booking, startInMinutes);
        return book(booking);
    }

    /** The first session of the given kind, as the app's own list request gives it. */
    protected ParkingSession2 listed(ValidityStatus status) {
        return first(new SessionListTask(app, status, null, 99, null, null).execute()).getSessions().get(0);
    }

    private static void startIn(BookingRequest booking, int startInMinutes) {
        if (startInMinutes > 0) {
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            booking.setStartTime(utc.format(new Date(backend.now() + startInMinutes * 60_000L)));
        }
    }

    private ParkingSession2 book(BookingRequest booking) {
        EnrolCheckResult result = first(new ConfirmRequest(app, booking).execute());
        if (!result.isSuccess()) {
            throw new IllegalStateException("booking refused: " + result.getErrors().get(0).getErrorMessage());
        }
        return result.getSession();
    }
}
