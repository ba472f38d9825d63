/*
 * Date and time helpers for tariff durations and display formats. getMillisOffset turns an amount
 * and a unit into a span in milliseconds by calendar arithmetic from the current moment, and
 * getFirstItemMinutes uses it to size the first tariff period after sorting. formatDuration builds
 * a localized label from a day, hour or minute amount. The remaining methods create a new
 * SimpleDateFormat on each call, either for UTC ISO parsing or for device-locale display.
 */
package co.uk.zaltevel.android.utils;

import android.content.Context;
import android.text.format.DateFormat;

import co.uk.zaltevel.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.account.model.TariffPeriod;

public class DateTimeHelper {

	/**
	 * Adding to a Calendar rather than multiplying fixed sizes gives months, years and
	 * daylight-saving days their real length, so the span depends on the moment of the call. For
	 * example, one month from 31 January ends on the last day of February. The unit is matched
	 * ignoring case, and an unknown unit gives null.
	 */
	public Long getMillisOffset(int duration, String unit) {
		final Calendar now = Calendar.getInstance();
		final Calendar later = Calendar.getInstance();
		// Both calendars start from the same instant, so the difference is exactly the added span
		// with no gap between two clock readings.
		later.setTimeInMillis(now.getTimeInMillis());

		switch (unit.toLowerCase()) {
			case "year":
				later.add(Calendar.YEAR, duration);
				break;
			case "month":
				later.add(Calendar.MONTH, duration);
				break;
			case "day":
				later.add(Calendar.DAY_OF_MONTH, duration);
				break;
			case "hour":
				later.add(Calendar.HOUR, duration);
				break;
			case "minute":
				later.add(Calendar.MINUTE, duration);
				break;
			default:
				// Don't know what to do with other types
				return null;
		}

		return later.getTimeInMillis() - now.getTimeInMillis();
	}

	/**
	 * Only day, hour and minute amounts are split into parts. Any other unit, or a duration of
	 * zero or less, falls back to the plain duration-and-unit string.
	 */
	public String formatDuration(Context context, int duration, String unit) {
		int days = 0;
		int hrs = 0;
		int mins = 0;

		switch (unit.toLowerCase()) {
			case "day":
				days = duration;
				break;
			case "hour":
				hrs = duration;
				break;
			case "minute":
				mins = duration;
				break;

			default:
				return context.getString(R.string.booking_tariff_duration, duration, unit);
		}

		// Minutes carry into hours, but hours never carry into days: 90 minutes becomes 1 hour and
		// 30 minutes, while 30 hours stays 30 hours.
		if (mins >= 60) {
			hrs += mins / 60;
			mins %= 60;

		}

		// The first part shown uses an "upper" plural set, and later parts switch to the other
		// sets. For 90 minutes the hour uses hours_upper and the following 30 uses mins.
		boolean useShortNames = true;
		List<String> parts = new ArrayList<>(3);

		if (days > 0) {
			String daysStr = context.getResources().getQuantityString(R.plurals.days_upper, days, days);
			parts.add(daysStr);
			useShortNames = false;
		}

		if (hrs > 0) {
			String hrsStr = context.getResources().getQuantityString(
					useShortNames ? R.plurals.hours_upper : R.plurals.hours, hrs, hrs);
			parts.add(hrsStr);
			useShortNames = false;
		}

		if (mins > 0) {
			String minsStr = context.getResources().getQuantityString(
					useShortNames ? R.plurals.minutes_upper : R.plurals.mins, mins, mins);
			parts.add(minsStr);
		}

		// Zero parts happens when the duration is zero or negative, and then the plain fallback
		// string is returned.
		switch (parts.size()) {
			case 3:
				return context.getString(R.string.tariff_duration_triple, parts.get(0), parts.get(1), parts.get(2));
			case 2:
				return context.getString(R.string.tariff_duration_pair, parts.get(0), parts.get(1));
			case 1:
				return parts.get(0);
			default:
				return context.getString(R.string.booking_tariff_duration, duration, unit);
		}
	}

	/**
	 * Parses a UTC timestamp without a zone suffix and formats it for display with the localized
	 * pattern in the device's zone and locale. Text that does not parse gives an empty string.
	 */
	public String formatDateString(String dateString, Context context) {
		try {
			Date date = getUtcIsoFormat().parse(dateString);
			if (date != null) {
				return new SimpleDateFormat(context.getString(R.string.simple_full_date_format_date),
						Locale.getDefault()).format(date);
			} else {
				return "";
			}
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * A new instance is created on every call because SimpleDateFormat is not thread-safe. The
	 * pattern has no zone field, so the zone is set to UTC explicitly.
	 */
	public SimpleDateFormat getUtcIsoFormat() {
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return isoFormat;
	}

	/**
	 * Year, month and day are compared in the device's default time zone against the current
	 * moment.
	 */
	public boolean isSameDay(long timeInMillis) {
		Calendar currentDay = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(timeInMillis);

		return currentDay.get(Calendar.YEAR) == day.get(Calendar.YEAR) &&
				currentDay.get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
				currentDay.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * No time zone is set, so formatting uses the device's default zone, and the offset text
	 * follows a space.
	 */
	public SimpleDateFormat getIsoFormatWithZone() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss ZZZZZ", Locale.US);
	}

	/**
	 * @param tariffPeriodList the available tariff periods
	 *
	 * @return the duration of the first tariff period after sorting, in minutes, or null if there are none
	 */
	public Integer getFirstItemMinutes(List<TariffPeriod> tariffPeriodList) {
		if (tariffPeriodList != null && !tariffPeriodList.isEmpty()) {
			// Sorts the caller's list in place with ItemNameComparator, so the caller's order
			// changes, and the "first" period is whichever one sorts first.
			Collections.sort(tariffPeriodList, ItemNameComparator.INSTANCE);
			final TariffPeriod firstItem = tariffPeriodList.get(0);

			final Long offset = getMillisOffset(firstItem.getDuration(), firstItem.getUnit());
			if (offset == null) {
				return null;
			}

			// For example, a duration of 2 with unit "hour" gives 7,200,000 ms, which is 120
			// minutes. The cast to int truncates.
			return (int) TimeUnit.MILLISECONDS.toMinutes(offset);
		}

		return null;
	}

	public SimpleDateFormat getDefaultDateTimeFormat(Context context) {
		return getDateTimeFormat(context, true);
	}

	/**
	 * The pattern is the date pattern, the separator and the time pattern, joined in the order
	 * requested. The 12- or 24-hour pattern follows the device setting.
	 */
	public SimpleDateFormat getDateTimeFormat(Context context, boolean isDateFirst) {
		final String times;
		if (DateFormat.is24HourFormat(context)) {
			times = context.getString(R.string.simple_date_format_24hour);
		} else {
			times = context.getString(R.string.simple_date_format_12hour);
		}

		final String dateFirst = String.format("%s%s%s", context.getString(R.string.simple_date_format_date),
				context.getString(R.string.simple_date_format_separator), times);

		final String timeFirst = String.format("%s%s%s", times, context.getString(R.string.simple_date_format_separator),
				context.getString(R.string.simple_date_format_date));
		final String formatString = isDateFirst ? dateFirst : timeFirst;
		return new SimpleDateFormat(formatString, Locale.getDefault());
	}

	public SimpleDateFormat getDateFormat(Context context) {
		return new SimpleDateFormat(context.getString(R.string.simple_date_format_date), Locale.getDefault());
	}

	public SimpleDateFormat getTimeFormat(Context context) {
		final String formatString;
		if (DateFormat.is24HourFormat(context)) {
			formatString = context.getString(R.string.simple_date_format_24hour);
		} else {
			formatString = context.getString(R.string.simple_date_format_12hour);
		}

		return new SimpleDateFormat(formatString, Locale.getDefault());
	}
}
