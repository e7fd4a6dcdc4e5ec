package com.syrovia.trend.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Group name formats and small helpers.
 */
public class TrendUtil {

	/**
	 * Group name of the period holding cal, in the forms AbstractAnalysisManager.toDate reads:
	 * HOURLY 2020010109, DAILY 20200101, WEEKLY 2020W01 (the calendar's week year, first day of
	 * week and week number), MONTHLY 2020M01, QUARTERLY 2020Q1..2020Q4, HALFYEARLY 2020H1..2020H2,
	 * YEARLY 2020.
	 */
	public static String toFormat(Calendar cal, TrendConst.PERIOD period) {
		switch (period) {
			case HOURLY:
				return DateTimeUtil.getFormatString(cal, "yyyyMMddHH");
			case DAILY:
				return DateTimeUtil.getFormatString(cal, "yyyyMMdd");
			case WEEKLY:
				return String.format("%04dW%02d", cal.getWeekYear(), cal.get(Calendar.WEEK_OF_YEAR));
			case MONTHLY:
				return DateTimeUtil.getFormatString(cal, "yyyy'M'MM");
			case QUARTERLY:
				return String.format("%04dQ%d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) / 3 + 1);
			case HALFYEARLY:
				return String.format("%04dH%d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) / 6 + 1);
			case YEARLY:
				return DateTimeUtil.getFormatString(cal, "yyyy");
			default:
				throw new IllegalArgumentException("Unknown period: " + period);
		}
	}

	/**
	 * A copy of cal moved by n periods (n may be negative). A quarter is 3 months, a half 6.
	 */
	public static Calendar getDependTime(Calendar cal, TrendConst.PERIOD period, int n) {
		Calendar result = (Calendar) cal.clone();
		switch (period) {
			case HOURLY:
				result.add(Calendar.HOUR_OF_DAY, n);
				break;
			case DAILY:
				result.add(Calendar.DATE, n);
				break;
			case WEEKLY:
				result.add(Calendar.DATE, 7 * n);
				break;
			case MONTHLY:
				result.add(Calendar.MONTH, n);
				break;
			case QUARTERLY:
				result.add(Calendar.MONTH, 3 * n);
				break;
			case HALFYEARLY:
				result.add(Calendar.MONTH, 6 * n);
				break;
			case YEARLY:
				result.add(Calendar.YEAR, n);
				break;
		}
		return result;
	}

	/**
	 * The terms of a CNT string (terms separated by white space); null gives an empty list.
	 */
	public static List<String> split(String cnt) {
		List<String> result = new ArrayList<String>();
		if (cnt == null)
			return result;
		for (String term : cnt.split("\\s+")) {
			if (term.length() != 0)
				result.add(term);
		}
		return result;
	}

	/**
	 * Name of the raw index kept for a trend index.
	 */
	public static String getRawIndexName(String indexName) {
		return "RAWINDEX_" + indexName;
	}
}
