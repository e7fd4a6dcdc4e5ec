/*
 * Formats an int, long, double or float with a DecimalFormat pattern. Each call builds a new
 * formatter, so no formatter state is shared between calls.
 */
package com.syrovia.trend.util;

import java.text.DecimalFormat;

public class NumberFormat
{
	public static String getNumberString(String pattern, int number)
	{
		// For example, pattern "#,##0" formats 1234567 as "1,234,567" in a locale that groups
		// digits with commas.
		DecimalFormat format = new DecimalFormat(pattern);
		return format.format(number);
	}

	public static String getNumberString(String pattern, long number)
	{
		DecimalFormat format = new DecimalFormat(pattern);
		return format.format(number);
	}

	public static String getNumberString(String pattern, double number)
	{
		DecimalFormat format = new DecimalFormat(pattern);
		return format.format(number);
	}

	public static String getNumberString(String pattern, float number)
	{
		DecimalFormat format = new DecimalFormat(pattern);
		return format.format(number);
	}
}
