package com.syrovia.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.trend.anaysis.PeriodRange;
import com.syrovia.trend.service.AbstractAnalysisManager;
import com.syrovia.trend.util.DateTimeUtil;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.TrendConst.PERIOD;
import com.syrovia.trend.util.TrendUtil;

import java.util.Calendar;

import org.junit.Test;

/**
 * Period rules: a group name written by TrendUtil.toFormat reads back through
 * AbstractAnalysisManager.getPeriodRange to the range that holds it, as the merges and searches use them.
 */
public class PeriodRuleTest {
	/** detail -> upper pairs: an hour to each period (search, hourly analysis) and the merge steps */
	static final PERIOD[][] STEPS = { { PERIOD.HOURLY, PERIOD.HOURLY }, { PERIOD.HOURLY, PERIOD.DAILY },
			{ PERIOD.HOURLY, PERIOD.WEEKLY }, { PERIOD.HOURLY, PERIOD.MONTHLY }, { PERIOD.HOURLY, PERIOD.QUARTERLY },
			{ PERIOD.HOURLY, PERIOD.HALFYEARLY }, { PERIOD.HOURLY, PERIOD.YEARLY }, { PERIOD.DAILY, PERIOD.WEEKLY },
			{ PERIOD.DAILY, PERIOD.MONTHLY }, { PERIOD.MONTHLY, PERIOD.QUARTERLY },
			{ PERIOD.QUARTERLY, PERIOD.HALFYEARLY }, { PERIOD.HALFYEARLY, PERIOD.YEARLY } };

	/** last and first hours around year, quarter, half-year and week boundaries */
	static final String[] HOURS = { "2024123123", "2025010100", "2024033123", "2024040100", "2024063023",
			"2024070100", "2024093023", "2024100100", "2024122823", "2024122900", "2024122923", "2024123000",
			"2020123123", "2021010300", "2021010400", "2026010323", "2026010400" };

	@Test
	public void groupNamesReadBackToTheRangeThatHoldsThem() {
		int weekStart = IN2TrendProperties.mWeekStart;
		try {
			for (int start : new int[] { Calendar.SUNDAY, Calendar.MONDAY }) {
				IN2TrendProperties.mWeekStart = start;
				for (String hour : HOURS) {
					Calendar time = DateTimeUtil.getCalendar(hour, "yyyyMMddHH");
					for (PERIOD[] step : STEPS) {
						String name = TrendUtil.toFormat(time, step[0]);
						PeriodRange range = AbstractAnalysisManager.getPeriodRange(step[0], name, step[1]);
						String at = start + " " + hour + " " + step[0] + "->" + step[1] + " " + range;
						// the range holds the hour, and the detail names of the range hold the name
						assertTrue(at, range.getDetailStartIndexFormat("yyyyMMddHH").compareTo(hour) <= 0
								&& hour.compareTo(range.getDetailEndIndexFormat("yyyyMMddHH")) < 0);
						assertTrue(at, range.getDetailStartIndexFormat().compareTo(name) <= 0
								&& name.compareTo(range.getDetailEndIndexFormat()) < 0);
						// the upper name is the one of the upper period holding the hour
						String upper = range.getUpperValueIndexFormat();
						assertEquals(at, AbstractAnalysisManager.getPeriodRange(PERIOD.HOURLY,
								range.getDetailStartIndexFormat("yyyyMMddHH"), step[1]).getUpperValueIndexFormat(), upper);
						if (step[1] != PERIOD.WEEKLY) {
							assertEquals(at, TrendUtil.toFormat(time, step[1]), upper);
						}
					}
				}
			}
			// weeks are named by their week year; Sunday 2024-12-29 starts 2025's first Sunday week
			String[][] weeks = { { "1", "2024122823", "2024W52" }, { "1", "2024122900", "2025W01" },
					{ "2", "2024122923", "2024W52" }, { "2", "2024123000", "2025W01" }, { "2", "2025010523", "2025W01" },
					{ "2", "2025010600", "2025W02" } };
			for (String[] w : weeks) {
				IN2TrendProperties.mWeekStart = Integer.parseInt(w[0]);
				assertEquals(w[2], AbstractAnalysisManager.getPeriodRange(PERIOD.HOURLY, w[1], PERIOD.WEEKLY)
						.getUpperValueIndexFormat());
			}
		} finally {
			IN2TrendProperties.mWeekStart = weekStart;
		}
	}
}
