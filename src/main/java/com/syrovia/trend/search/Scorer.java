package com.syrovia.trend.search;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;

import java.util.List;

/**
 * Term정보를 받아 rising 점수를 계산하는 Class의 상위 Class
 */
public abstract class Scorer {

	/**
	 * The vector the scored terms come from: its doc count and depend doc counts.
	 */
	protected TermItemVector baseTermVector;

	/**
	 * rising 점수를 계산한다.
	 */
	public abstract double caluRsing(TermResultItem term);

	/**
	 * The term's depend weights in list order, so index i lines up with depend doc count i.
	 */
	protected double[] arrayWeight(TermResultItem term) {
		List<Double> weights = term.getDependWeight();
		double[] result = new double[weights.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = weights.get(i);
		}
		return result;
	}
}
