/*
 * Reads the UTC date strings in a ParkingSession2's duration through one shared ISO parser from
 * DateTimeHelper, and builds display text and yes-or-no checks on top of them. The three parse
 * methods return null when the duration is missing or the text will not parse. isEndingAfterToday
 * tolerates that null, isSessionToday dereferences it, and isExpired and isFutureDated throw
 * IllegalStateException. The class also decides stop-start status and whether a park-again session
 * is in GB, and it orders session lists with stop-start sessions first.
 */
package co.uk.zaltevel.android.utils;

import android.content.Context;
import android.content.res.Resources;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.comparators.ByDateDescending;
import co.uk.zaltevel.android.comparators.ByTimeAscending;
import co.uk.zaltevel.android.model.ActionType;

import app.account.model.ParkingSession2;
import app.account.model.PermitType;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ParkingDates {

    /**
     * SimpleDateFormat holds mutable state, so this shared parser must not be used by several
     * threads at once.
     */
    private SimpleDateFormat parser;
    private DateTimeHelper dateFormats;

    public ParkingDates() {
        dateFormats = new DateTimeHelper();
        parser = dateFormats.getUtcIsoFormat();
    }


    /**
     * True when the parseStartDate date falls after 23:59:59 today in the device time zone; a null
     * date leaves sessionEnd at the current time.
     */
    public Boolean isEndingAfterToday(ParkingSession2 session) {
        Calendar today = Calendar.getInstance();
        Calendar todayStartTime = Calendar.getInstance();
        Calendar sessionEnd = Calendar.getInstance();

        Date val = parseStartDate(session);
        if (val != null)
            sessionEnd.setTime(val);

        // Setting year, month and day keeps the current time fields; the next three lines
        // overwrite hour, minute and second.
        todayStartTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        todayStartTime.set(Calendar.HOUR_OF_DAY, 23);
        todayStartTime.set(Calendar.MINUTE, 59);
        todayStartTime.set(Calendar.SECOND, 59);
        return sessionEnd.after(todayStartTime);
    }

    /**
     * Parts that are zero are left out, and each shown part except minutes is followed by a space;
     * the wording comes from plural resources.
     */
    public String formatRemaining(Resources resources, ParkingSession2 session) {
        DurationBreakdown durations = new DurationBreakdown(parseExpiryDate(session), parseStartDate(session));

        StringBuilder builder = new StringBuilder();
        if (durations.getDays() > 0) {
            builder.append(resources.getQuantityString(R.plurals.days, (int) durations.getDays(), (int) durations.getDays()));
            builder.append(" ");
        }
        if (durations.getHours() > 0) {
            builder.append(resources.getQuantityString(R.plurals.hours, (int) durations.getHours(), (int) durations.getHours()));
            builder.append(" ");
        }
        if (durations.getMinutes() > 0) {
            builder.append(resources.getQuantityString(R.plurals.mins, (int) durations.getMinutes(), (int) durations.getMinutes()));
        }
        // Seconds appear only when days, hours and minutes are all zero, so a zero duration shows
        // the seconds plural for 0, and negative seconds then give an empty string.
        if (durations.getDays() == 0 && durations.getHours() == 0 && durations.getMinutes() == 0 && durations.getSeconds() >= 0) {
            builder.append(resources.getQuantityString(R.plurals.seconds_plural, (int) durations.getSeconds(), (int) durations.getSeconds()));
        }

        return builder.toString();
    }


    /**
     * Reads getDuration().getUtcExpiry(). A missing duration or an unparseable string gives null.
     */
    public Date parseStartDate(ParkingSession2 session) {
        Date d = null;
        try {
            d = parser.parse(session.getDuration().getUtcExpiry());

        } catch (ParseException | NullPointerException ignored) {

        }
        return d;
    }

    /**
     * value is epoch milliseconds; when DateTimeHelper.isSameDay accepts it only the time is
     * shown, otherwise the time and the date, both in the context's formats.
     */
    public String formatSessionEnd(Context ctx, long value) {
        String result = "";
        if (dateFormats.isSameDay(value)) {
            result = ctx.getString(R.string.session_ends_at_today_due_to_restrictions,
                    dateFormats.getTimeFormat(ctx).format(value));
        } else {
            result = ctx.getString(R.string.session_ends_at_date_due_to_restrictions,
                    dateFormats.getTimeFormat(ctx).format(value),
                    dateFormats.getDateFormat(ctx).format(value));
        }
        return result;
    }

    /**
     * Reads getDuration().getUtcExpiry(); the costs carry no end time.
     */
    public Date parseEndDate(ParkingSession2 session) {
        // Gives the same value as parseStartDate, since both parse the same string.
        Date d = null;
        try {
            d = parser.parse(session.getDuration().getUtcExpiry());
        } catch (ParseException | NullPointerException ignored) {

        }
        return d;
    }

    /**
     * Reads getDuration().getUtcStart(). A missing duration or an unparseable string gives null.
     */
    public Date parseExpiryDate(ParkingSession2 session) {

        Date d = null;
        try {
            d = parser.parse(session.getDuration().getUtcStart());
        } catch (ParseException | NullPointerException ignored) {

        }
        return d;
    }

    /**
     * Compares formatted dates as strings, so the time of day is ignored and both dates must fall
     * on today; a null from either parse throws NullPointerException at the getTime calls.
     */
    public Boolean isSessionToday(Context ctx, ParkingSession2 session) {
        SimpleDateFormat format = dateFormats.getDateFormat(ctx);
        String today = format.format(Calendar.getInstance().getTime());

        Date endTime = parseExpiryDate(session);
        Date startTime = parseStartDate(session);
        String endDateParsed = format.format(endTime.getTime());
        String startDateParsed = format.format(startTime.getTime());
        if (endDateParsed.equals(today) && startDateParsed.equals(today)) {
            return true;
        }
        return false;

    }

    /**
     * False when the payment method, charge method or costs is missing, or the payment type is 3;
     * otherwise true for an ACTIVE stop-start session, or for any session whose cost total is
     * above zero.
     */
    public boolean isStopStartActive(ParkingSession2 session) {
        PermitType method = session.getPaymentMethod();
        if (method == null || session.getChargeMethod() ==null|| session.getCosts()==null) {
            return false;
        }
        if (session.getPaymentMethod().getType() == 3) {
            return false;
        }
        if (session.getType()== ValidityStatus.ACTIVE
                && session.getChargeMethod() == ActionType.STOPSTART.getValue()) {
            return true;
        }
        if(session.getCosts().getTotal()>0){
            return true;
        }
        return false;
    }

    public boolean isExpired(ParkingSession2 session) {
        Date sessionStartDate = parseStartDate(session);
        Date now = new Date();
        // A missing or unparseable date throws instead of returning false.
        if (sessionStartDate == null)
            throw new IllegalStateException("Bad date provided to isExpired");
        // Date.compareTo returns only -1, 0 or 1, so result == 1 means now is strictly after the
        // parsed date; equal times are not expired.
        int result = now.compareTo(sessionStartDate);
        return result == 1;
    }

    public boolean isFutureDated(ParkingSession2 session) {
        Date sessionExpiryDate = parseExpiryDate(session);
        Date now = new Date();
        if (sessionExpiryDate == null)
            throw new IllegalStateException("Bad date provided to isFuture");
        // True only when now is strictly before the date from parseExpiryDate; a missing date
        // throws, as in isExpired.
        int result = now.compareTo(sessionExpiryDate);
        return result == -1;
    }

    public boolean isUkSession(ParkingSession2 session) {
        if (session.isParkAgain()) {
            // Only park-again sessions can be true, and only with country code exactly "GB"; a
            // null code on such a session throws.
            return session.getCountryCode().equals("GB") ? true : false;
        }
        return false;
    }

    /**
     * A null list gives an empty list; the input list is never modified, since sorting happens on
     * new lists.
     */
    public List<ParkingSession2> sortStopStartFirst(List<ParkingSession2> sessions) {
        List<ParkingSession2> stopStartSessions = new ArrayList<>();
        List<ParkingSession2> normalSessions = new ArrayList<>();
        if (sessions != null) {
            for (ParkingSession2 s : sessions) {
                if (ActionType.STOPSTART.getValue() == s.getChargeMethod()) {
                    stopStartSessions.add(s);
                } else {
                    normalSessions.add(s);
                }
            }
        }
        // Stop-start sessions are ordered with ByDateDescending and the rest with ByTimeAscending;
        // the rest are then appended after the stop-start ones.
        Collections.sort(stopStartSessions, new ByDateDescending());
        Collections.sort(normalSessions, new ByTimeAscending());
        List<ParkingSession2> combined = new ArrayList<>(stopStartSessions);
        combined.addAll(normalSessions);

        return combined;
    }
}
