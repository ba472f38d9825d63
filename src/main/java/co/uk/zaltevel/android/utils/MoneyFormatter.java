/*
 * Turns an amount in pence into a grouped pound string with two decimals, with the minus sign
 * placed before the pound symbol; null gives "0.0" with no symbol.
 */
package co.uk.zaltevel.android.utils;

import java.text.DecimalFormat;

public class MoneyFormatter {

    private DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    public String format(Integer valueInPence) {
        Boolean negative = false;
        if (valueInPence == null) return "0.0";
        // Example: -150 becomes -1.5, is made positive here, and ends as "-£1.50".
        double valueInPounds = valueInPence / 100d;
        if (valueInPounds < 0) {
            negative = true;
            valueInPounds = Math.abs(valueInPounds);
        }
        String money = "0.0";
        try {
            money = decimalFormat.format(valueInPounds);
        } catch (Exception e) {

        }

        money = "\u00a3" + money;

        if (negative) {

            money = "-" + money;
        }
        return money;
    }
}
