package com.syrovia.trend.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants shared by the trend server.
 */
public class TrendConst {

	/**
	 * Aggregation periods, shortest first. The declaration order matters: ordinals are compared.
	 */
	public enum PERIOD {
		HOURLY, DAILY, WEEKLY, MONTHLY, QUARTERLY, HALFYEARLY, YEARLY
	}

	/**
	 * Rising score models.
	 */
	public enum SCORE {
		RISING_BASIC, RISING_DELTA, RISING_RATIO, RISING_SUDDEN
	}

	/**
	 * Sort keys of a term list.
	 */
	public enum SortField {
		WEIGHT, SCORE
	}

	/**
	 * Index actions: insert, update, delete.
	 */
	public static final class ActionType {
		public static final Set<String> ACTIONS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("I", "U", "D")));

		private ActionType() {
		}
	}

	private TrendConst() {
	}
}
