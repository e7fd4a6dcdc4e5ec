package com.syrovia.trend.search;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;

/**
 * Term정보를 받아 rising 점수를 계산하는 Class
 * 
 * 
 */

public class ScorerSudden extends Scorer {
	public ScorerSudden(TermItemVector baseTermVector) {
		this.baseTermVector = baseTermVector;
	}

	/**
	 * rising점수를 계산하기 위함
	 * term weight / base term doccount에서 첫 구간 비율과 구간 비율의 표준편차를 뺀 값이 클수록 rising 점수 높음
	 */
	@Override
	public double caluRsing(TermResultItem term) {
		int size = term.getDependWeight().size();
		
		if (size == 0) {
			return 0;
		}
		//하루단위 값을 하루치 배열로 바꾼다.
		double[] arrTimeValues=arrayWeight(term);
		
		// One ratio per bucket; a bucket whose base doc count is 0 keeps ratio 0. arrTimeValues
		// and getDependDocCount need at least size entries.
		double[] ratioWeight = new double[size];
		for (int i = 0; i < size; i++) {
			int docCount = baseTermVector.getDependDocCount().get(i);
			if (docCount!=0) {
				ratioWeight[i] = arrTimeValues[i] / docCount;
			}
		}
		
		// Population deviation, since option 0 divides by n. With fewer than two buckets it is 0.
		double stdevp = standardDeviation(ratioWeight, 0);

		// Example: overall ratio 0.5 and bucket ratios [0.1, 0.3], whose deviation is 0.1, give
		// 0.5 - 0.1 - 0.1 = 0.3. A base without documents keeps overall ratio 0, as a bucket does.
		double sudden = (baseTermVector.getDocCount() != 0 ? term.getWeight() / baseTermVector.getDocCount() : 0) - ratioWeight[0] - stdevp;
		
		return sudden;
	}

    private static double mean(double[] array) {
        double sum = 0.0;
        for (int i=0; i<array.length; i++)
            sum += array[i];
        return sum / array.length;
    }
    
    private static double standardDeviation(double[] array, int option) {
        if (array.length < 2)
            return 0.0;
        double sum = 0.0;
        double sd = 0.0;
        double meanValue = mean(array);
        for (int i=0; i<array.length; i++) {
            double diff = array[i] - meanValue;
            sum += diff * diff;
        }
        sd = Math.sqrt(sum/(array.length-option));
        return sd;
    }
}
