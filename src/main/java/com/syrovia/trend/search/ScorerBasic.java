package com.syrovia.trend.search;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;

/**
 * Term정보를 받아 rising 점수를 계산하는 Class
 * 
 * 
 */
 
public class ScorerBasic extends Scorer {
	public ScorerBasic(TermItemVector baseTermVector) {
		this.baseTermVector=baseTermVector;
	}

	/**
	 * 
	 * rising점수를 계산하기 위함
	 * 현재 term weight와 구간별 weight 값의 차이를 모두 더함
	 */
	@Override
	public double caluRsing(TermResultItem term) {
		
		double[] arrTimeValues;
		double base  = term.getWeight();
		//하루단위 값을 하루치 배열로 바꾼다.
		arrTimeValues=arrayWeight(term);

		//첫구간부터 누적 차를 계산
		double diffTotal = 0;
		// Sums base minus each bucket value: base 5 with buckets [1,2,3] gives 4+3+2 = 9. No
		// buckets gives 0.
		for (int i =0; i< arrTimeValues.length; i++ )
		{
			diffTotal += base - arrTimeValues[i];
		}

		return diffTotal;
	}

}
