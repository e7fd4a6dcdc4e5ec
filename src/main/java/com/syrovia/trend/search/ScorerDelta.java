package com.syrovia.trend.search;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;

/**
 * Term정보를 받아 rising 점수를 계산하는 Class
 * 
 * 
 */

public class ScorerDelta extends Scorer {
	public ScorerDelta(TermItemVector baseTermVector) {
		this.baseTermVector = baseTermVector;
	}

	/**
     * rising점수를 계산하기 위함
     * 구간별 증가분과 현재값과의 차이를 구간 위치로 가중해 더하고
     * 0인 구간 수만큼 점수를 줄임
     */
	@Override
	public double caluRsing(TermResultItem term) {
		//최근 term weight
		double presentValue=term.getWeight();
		 //증가분
		double deltaFreq = 0;

		//현재값과 구간 Value 차이분
		double deltaPresentFreq = 0;
		//Score 값(초기)
		double score=presentValue;
		//0인 구간 카운트
		int nbZero=0;

		double[] arrTimeValues;
		//하루단위 값을 하루치 배열로 바꾼다.
		arrTimeValues=arrayWeight(term);

		// Starts at index 1 because each step compares with the previous bucket. Bucket 0 is never
		// counted as a zero, and with fewer than two buckets the score is presentValue.
		for(int i=1;i<arrTimeValues.length;i++){
			 //증가분
			deltaFreq=arrTimeValues[i]-arrTimeValues[i-1]; //각 구간별 tf값 차이 d
			//현재값 - (구간 Value / 구간수 - i)
			deltaPresentFreq=presentValue-( arrTimeValues[i] / arrTimeValues.length-i );

			 //i(구간) * (증가분 + 현재값과의 차이)
			score+=i*(deltaFreq+deltaPresentFreq);

			//증가분이 - 인경우 i(구간)*d*0.5만큼 더해준다.
			if( deltaFreq<0 ) score+=i*deltaFreq*0.5;

			//현재값과의 차이가 - 인경우 i(구간)*차이*2만큼 더해준다(증폭).
			if( deltaPresentFreq<0 ) score+=i*deltaPresentFreq*2;

			//term weight값이 0인 경우 count.
			if( arrTimeValues[i]==0 ) nbZero++;

			//d(증가분)이 0인경우 i(구간)*10만큼 뺀다(감소).
			if( deltaFreq==0 ){
				score-=10*i;
			}
		}

		// Each zero bucket divides the score by 10. Example: present 4 with buckets [0,2,2]. Step
		// 1 adds 1*(2+4.33). Step 2 adds 2*(0+5.33) and then subtracts 20, which leaves 1.
		score /= Math.pow(10, nbZero); // score / 10^#_of_zeros
		return	score;
	}
}
