package com.syrovia.trend.search;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;

/**
 * Term정보를 받아 rising 점수를 계산하는 Class
 * 
 * 
 */

public class ScorerRatio extends Scorer {
	public ScorerRatio(TermItemVector baseTermVector) {
		this.baseTermVector = baseTermVector;
	}

	/**
	 * rising점수를 계산하기 위함
	 * term weight / base term doccount
	 */
	@Override
	public double caluRsing(TermResultItem term) {
		int docCount = baseTermVector.getDocCount();
		
		// An empty base returns 0 rather than dividing by zero. Otherwise the score is the term
		// weight per base document.
		if (docCount == 0) return 0;
		
		return term.getWeight() / docCount;
	}
}
