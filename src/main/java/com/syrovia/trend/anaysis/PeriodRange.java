/*
 * Describes a time range at a detail-period granularity, from detailStart to detailEnd, together
 * with an enclosing upper period. The index-format getters render the stored Calendars either by
 * the detail or upper period through TrendUtil.toFormat, or by an explicit pattern through
 * DateTimeUtil. equals and hashCode cover all four fields, so instances can serve as hash keys.
 */
package com.syrovia.trend.anaysis;

import com.syrovia.trend.util.DateTimeUtil;
import com.syrovia.trend.util.TrendConst;
import com.syrovia.trend.util.TrendUtil;

import java.util.Calendar;

public class PeriodRange {
	private TrendConst.PERIOD detailPeriod;
	/**
	 * Calendar references are stored as passed; changing one afterward changes this object's
	 * equality and hash code, which matters once it sits in a hash-based collection.
	 */
	private Calendar detailStart;
	private Calendar detailEnd;

	private TrendConst.PERIOD upperPeriod;

	public TrendConst.PERIOD getDetailPeriod() {
		return detailPeriod;
	}

	public void setDetailPeriod(TrendConst.PERIOD detailPeriod) {
		this.detailPeriod = detailPeriod;
	}

	public String getDetailStartIndexFormat() {
		return TrendUtil.toFormat(detailStart, detailPeriod);
	}

	public String getDetailStartIndexFormat(String pattern) {
		return DateTimeUtil.getFormatString(detailStart, pattern);
	}
	
	public void setDetailStart(Calendar detailStart) {
		this.detailStart = detailStart;
	}

	public String getDetailEndIndexFormat() {
		return TrendUtil.toFormat(detailEnd, detailPeriod);
	}

	public String getDetailEndIndexFormat(String pattern) {
		return DateTimeUtil.getFormatString(detailEnd, pattern);
	}	
	
	public void setDetailEnd(Calendar detailEnd) {
		this.detailEnd = detailEnd;
	}

	public TrendConst.PERIOD getUpperPeriod() {
		return upperPeriod;
	}

	public void setUpperPeriod(TrendConst.PERIOD upperPeriod) {
		this.upperPeriod = upperPeriod;
	}
	
	/**
	 * Formats detailStart, not detailEnd, at upper-period granularity, so the result is derived
	 * from the start of the range.
	 */
	public String getUpperValueIndexFormat() {
		return TrendUtil.toFormat(detailStart, upperPeriod);
	}

	@Override
	public String toString() {
		// Null Calendars print as "null" here, whereas the format getters pass them on to the
		// formatters unchecked.
		String detailStartStr = detailStart == null ? "null" : DateTimeUtil.getFormatStringDateTime(detailStart);
		String detailEndStr = detailEnd == null ? "null" : DateTimeUtil.getFormatStringDateTime(detailEnd);

		return "PeriodRange [detailPeriod=" + detailPeriod + ", detailStart=" + detailStartStr + ", detailEnd=" + detailEndStr
				+ ", upperPeriod=" + upperPeriod + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same four fields that equals compares, so equal ranges hash alike.
		result = prime * result + ((detailEnd == null) ? 0 : detailEnd.hashCode());
		result = prime * result + ((detailPeriod == null) ? 0 : detailPeriod.hashCode());
		result = prime * result + ((detailStart == null) ? 0 : detailStart.hashCode());
		result = prime * result + ((upperPeriod == null) ? 0 : upperPeriod.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PeriodRange))
			return false;
		PeriodRange other = (PeriodRange) obj;
		if (detailEnd == null) {
			if (other.detailEnd != null)
				return false;
		} else if (!detailEnd.equals(other.detailEnd))
			return false;
		if (detailPeriod != other.detailPeriod)
			return false;
		if (detailStart == null) {
			if (other.detailStart != null)
				return false;
		} else if (!detailStart.equals(other.detailStart))
			return false;
		if (upperPeriod != other.upperPeriod)
			return false;

		return true;
	}
}
