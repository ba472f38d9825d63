/*
 * Parses a card expiry such as 08/2020 once, in the constructor, into month, year and the string
 * resource id of the first problem found, where -1 means valid. The getters, hasError, isValid and
 * getErrorMessage only read those stored values.
 */
package co.uk.zaltevel.android.utils;

import android.content.Context;

import co.uk.zaltevel.android.R;

import java.util.Calendar;

public class CardExpiryValidator {

    private char separator;

    private int month;
    private int year;

    /**
     * -1 when every check passed, otherwise a string resource id.
     */
    private int errorResId;


    public CardExpiryValidator(String expiryDate, char separator) {

        this.separator = separator;

        if (expiryDate != null) {

            errorResId = -1;

            int m = 0, y = 0;

            // Month is the text before the first separator; a separator at index 0, or no
            // separator at all, leaves it 0.
            int i = expiryDate.indexOf(separator);

            if (i > 0) {
                try {
                    m = Integer.parseInt(expiryDate.substring(0, i));
                    if (m < 1 || m > 12) {
                        // Reject invalid month as 0.
                        m = 0;
                    }
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }

            this.month = m;

            i = expiryDate.indexOf(this.separator);

            if (i > 0) {
                try {
                    // Year is all the text after the first separator, so 08/20/21 fails to parse
                    // and leaves the year 0.
                    y = Integer.parseInt(expiryDate.substring(i + 1));
                } catch (NumberFormatException e) {
                    // Ignore.
                }
            }

            this.year = y;

            // The first match wins: empty, both bad, bad month, bad year, then a year under 1000,
            // so 08/20 gives the format error.
            if (expiryDate.length() == 0) {
                errorResId = R.string.error_field_required;
            } else if (this.month == 0 && this.year == 0) {
                errorResId = R.string.invalid_card_date;
            } else if (this.month == 0) {
                errorResId = R.string.invalid_card_month;
            } else if (this.year == 0) {
                errorResId = R.string.invalid_card_year;
            } else if (this.year <= 999) {

                // Accept only four digit year values.
                errorResId = R.string.invalid_card_year_format;
            } else {

                // Set the expiry date to the last day in the month i.e. a card
                // that expires in August 2020 will expire on the 31st August 2020 at 23:59:59
                Calendar expiry = Calendar.getInstance();
                // clear() drops the time of day, so the calendar starts at midnight on the 1st of
                // the month before the next two steps move it to that month's last second.
                expiry.clear();
                expiry.set(Calendar.YEAR, this.year);
                expiry.set(Calendar.MONTH, this.month - 1);
                expiry.add(Calendar.MONTH, 1);
                expiry.add(Calendar.SECOND, -1);

                Calendar today = Calendar.getInstance();
                today.setTimeInMillis(System.currentTimeMillis());

                // The check is against the current moment, so a card expiring this month stays
                // valid until the month ends.
                if (expiry.before(today)) {
                    errorResId = R.string.card_expiry_in_the_past;
                } else if (this.year > today.get(Calendar.YEAR) + 21) {
                    // Accept years no more than 21 years in advance.
                    errorResId = R.string.invalid_card_year;
                }
            }
        } else {

            // Null input gets the same required-field error as empty text.
            this.errorResId = R.string.error_field_required;
            this.month = 0;
            this.year = 0;
        }
    }

    public String getErrorMessage(Context context) {

        String errorMessage;

        if (this.errorResId == -1) {

            errorMessage = null;
        } else {

            errorMessage = context.getString(this.errorResId);
        }

        return errorMessage;
    }

    public int getErrorResId() {

        return this.errorResId;
    }

    public int getMonth() {

        return this.month;
    }

    public int getYear() {

        return this.year;
    }

    public boolean hasError() {

        return this.errorResId != -1;
    }

    public boolean isValid() {

        return this.errorResId == -1;
    }
}
