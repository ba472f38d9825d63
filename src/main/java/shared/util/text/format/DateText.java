package shared.util.text.format;

import java.text.DateFormat;
import java.util.Date;

/**
 * Writes a date with the given format.
 */
public final class DateText {
    private DateText() {
    }

    public static String format(Date date, DateFormat format) {
        return format.format(date);
    }
}
