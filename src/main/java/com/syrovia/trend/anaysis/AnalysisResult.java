/*
 * Mutable value holder for one analysis result: a group name, a period, a count, an array of term
 * items and a numeric uid, with clear() returning every field to its default so one instance can
 * be refilled.
 */
package com.syrovia.trend.anaysis;

import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.util.TrendConst;

import java.util.Arrays;

public class AnalysisResult {
	private String groupName;

	private TrendConst.PERIOD period;
	private int count;
	
	/**
	 * Stays null until setTermList is called, so getTerms and toString must tolerate null; the
	 * array reference is stored as given, not copied.
	 */
	private TermResultItem[] terms = null;
	private long uid;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setPeriod(TrendConst.PERIOD period) {
		this.period = period;
	}
	
	public TrendConst.PERIOD getPeriod() {
		return period;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public TermResultItem[] getTerms() {
		return terms;
	}

	public void setTermList(TermResultItem[] termList) {
		this.terms = termList;
	}

	@Override
	public String toString() {
		return "AnalysisResult [groupName=" + groupName + ", period=" + period + ", count=" + count + ", terms="
				+ Arrays.toString(terms) + ", uid=" + uid + "]";
	}

	public void clear() {
		groupName = null;

		period = null;		
		count = 0;
		terms = null;
		uid = 0;
	}

}
