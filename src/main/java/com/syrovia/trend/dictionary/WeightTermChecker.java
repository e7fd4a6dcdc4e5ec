/*
 * Holds a word-to-weight map built from comma-separated lines and answers weight lookups, giving 1
 * for words not found or before any load.
 */
package com.syrovia.trend.dictionary;

import java.util.HashMap;

public class WeightTermChecker extends ReloadableDictionary{
	private HashMap<String,Double> WeightTermList=null;	//단어별 가중치를 저장해 둘 HashMap

	@Override
	protected void init() {
		if(WeightTermList==null) WeightTermList=new HashMap<String,Double>();
		WeightTermList.clear();
	}
	
	@Override
	protected void close() {
		if(WeightTermList!=null) {
			WeightTermList.clear();
			WeightTermList=null;
		}
	}

	@Override
	protected void accept(String readedData)
	{
		//','를 구분자로 단어와 가중치를 분리한다 (가중치가 없으면 2)
	
		String line = readedData.toLowerCase();
		String[] datas = line.split("\\,");
		if(datas.length==0)return;
		double weight=2;
		String key=datas[0];
		if(key==null) return;
		key=key.trim();
		if(key.length()==0) return;
		// A weight is parsed only when the line has exactly two fields, so "apple, 3.5" gives 3.5,
		// while "apple", "apple,x" or "a,1,2" keep the default 2.
		if(datas.length==2) {
			try {
				weight=Double.parseDouble(datas[1]);
			}catch(Exception e) {}
		}
		WeightTermList.put(key, weight);
	}



	public double getTermWeight(String Term){
		if(WeightTermList==null) return 1;
		Double weight=WeightTermList.get(Term);
		if(weight==null) return 1;
		return weight;
	}


}
