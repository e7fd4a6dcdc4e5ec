package com.syrovia.trend.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time formatting with SimpleDateFormat patterns. A new format is made on each call, so
 * every method is thread safe.
 */
public class DateTimeUtil {

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getFormatString(Calendar cal, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(cal.getTimeZone());
		return format.format(cal.getTime());
	}

	public static String getFormatString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses text with the pattern; null text, or text that does not parse, gives null.
	 */
	public static Date getDate(String text, String pattern) {
		return text == null ? null : new SimpleDateFormat(pattern).parse(text, new ParsePosition(0));
	}

	/**
	 * Parses text with the pattern; unparseable text throws IllegalArgumentException.
	 */
	public static Calendar getCalendar(String text, String pattern) {
		Date date = getDate(text, pattern);
		if (date == null)
			throw new IllegalArgumentException("'" + text + "' not match date patten(" + pattern + ")");
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Strict check: the whole text must parse, every field must be in range, and formatting the
	 * result must give the text back. "2020013123" is true and "2020013199" false for yyyyMMddHH.
	 */
	public static boolean isDatePatten(String text, String pattern) {
		if (text == null || pattern == null)
			return false;
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text, pos);
			if (date == null || pos.getIndex() != text.length())
				return false;
			return format.format(date).equals(text);
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Returns a copy moved back to the first day of its week, at 00:00:00.000, with firstDay set as
	 * its first day of week. The argument is not changed.
	 */
	public static Calendar getFirstWeekDate(Calendar cal, int firstDay) {
		Calendar result = (Calendar) cal.clone();
		result.setFirstDayOfWeek(firstDay);
		int diff = (result.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
		result.add(Calendar.DATE, -diff);
		result.set(Calendar.HOUR_OF_DAY, 0);
		result.set(Calendar.MINUTE, 0);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	/**
	 * The current time as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getSysDateTime() {
		return getFormatString(new Date(), DATE_TIME_PATTERN);
	}

	/**
	 * The calendar's time as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getFormatStringDateTime(Calendar cal) {
		return getFormatString(cal, DATE_TIME_PATTERN);
	}
}
