/*
 * Runs trend searches: callers build one SearchDataSetInput through the setters, then call
 * searchTrendResult. That method keeps the request but gives it a new response and data handler
 * before running the inherited Excute, so one configured query can be searched repeatedly with
 * different score types. newQuery (or construction) calls init, which replaces request and
 * response together and resets every setting. getDocCount reads from whichever response the last
 * search or init created. ConditionOr joins alternative code values into one query string.
 */
package com.syrovia.trend.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.util.TrendConst;
import com.syrovia.trend.work.search.SearchDataGeneratorXml;
import com.syrovia.trend.work.search.SearchDataSetInput;
import com.syrovia.trend.work.search.SearchDataSetOutput;
import com.syrovia.trend.work.search.SearchWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrendSearcher extends Runable {
	/**
	 * These six names are the map keys used by the deprecated searchTrend to turn each result item
	 * into strings.
	 */
	public static final String FIELD_TERM = "TERM";
	public static final String FIELD_WEIGHT = "WEIGHT";
	public static final String FIELD_SCORE = "SCORE";
	public static final String FIELD_RANK = "RANK";
	public static final String FIELD_BEFORE_RANK = "BEFORE_RANK";
	public static final String FIELD_DF = "DF";
	
	private SearchDataSetInput requestData = null;
	private SearchDataSetOutput responseData = null;

	public TrendSearcher() {
		init();
	}

	@Override
	protected void init() {
		requestData = new SearchDataSetInput();
		responseData = new SearchDataSetOutput();
		this.initDataHandler(new WorkDataHandler(new SearchDataGeneratorXml(
				requestData, responseData)));
	}

	@Override
	public void setDirectCommand() {
		setDirectCommand(new SearchWorker());
	}

	public void newQuery() {
		init();
	}

	/**
	 * Only the score type changes between calls; every other request setting stays from earlier
	 * setters. Returns null when Excute throws, after printing the trace.
	 */
	public List<TermResultItem> searchTrendResult(TrendConst.SCORE searchType) {

		requestData.setScore(searchType);
		// A fresh response for each search, so the terms of an earlier search are not added to it.
		responseData = new SearchDataSetOutput();
		this.initDataHandler(new WorkDataHandler(new SearchDataGeneratorXml(requestData, responseData)));

		try {
			Excute();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return responseData.getResult();
	}

	@Deprecated
	public List<Map<String, String>> searchTrend(TrendConst.SCORE searchType) {
		List<TermResultItem> result = this.searchTrendResult(searchType);
		
		if(result == null) return null;
		
		List<Map<String, String>> rtnValue = new ArrayList<Map<String, String>>();
		for(TermResultItem r : result){
			Map<String, String> map = new HashMap<String, String>();
			
			map.put(FIELD_TERM, r.getTerm());
			map.put(FIELD_WEIGHT, String.valueOf(r.getWeight()));
			map.put(FIELD_SCORE, String.valueOf(r.getScore()));
			map.put(FIELD_RANK, String.valueOf(r.getRank()));
			map.put(FIELD_BEFORE_RANK, String.valueOf(r.getBeforeRank()));
			map.put(FIELD_DF, String.valueOf(r.getDf()));
			
			rtnValue.add(map);
		}
		
		return rtnValue;
	}

	/**
	 * 분석일자 설정
	 * @param analysisTime
	 */
	public void setAnalysisTime(String analysisTime) {
		requestData.setAnalysisTime(analysisTime);
	}
	/**
	 * Sets the analysis time as the one-argument form does and also stores a range count on the
	 * request.
	 */
	public void setAnalysisTime(String analysisTime, int rangeCount) {
		requestData.setAnalysisTime(analysisTime);
		requestData.setRangeCount(rangeCount);
	}

	/**
	 * Trend 기능에서의 비교 일자 설정
	 * @param compareTime
	 */
	public void setCompareTime(String compareTime) {
		requestData.setCompareTime(compareTime);
	}

	/**
	 * Accepts any number of weights, passed as one int array.
	 */
	public void setChunkCountWeight(int... weight) {
		requestData.setChunkCountWeight(weight);
	}

	public void setChunkOrder(boolean chunkOrder) {
		requestData.setChunkOrder(chunkOrder);
	}

	public void addIndexName(String indexName, int weight) {
		requestData.addIndexName(indexName, weight);
	}

	public void setPeriod(TrendConst.PERIOD period) {
		requestData.setPeriod(period);
	}

	public void setDepend(int depend) {
		requestData.setDepend(depend);
	}

	/**
	 * 출력 최대 결과
	 * @param maxResult
	 */
	public void setMaxResult(int maxResult) {
		requestData.setMaxResult(maxResult);
	}

	public void addQuery(String key, String value) {
		requestData.addCode(key, value);
	}

	/**
	 * The condition is stored as its joined string, so new ConditionOr("A", "B") adds the value
	 * "A||B" under key.
	 */
	public void addQuery(String key, ConditionOr value) {
		requestData.addCode(key, value.toString());
	}

	/**
	 * 
	 * 결과에 반환될 최소값 설정
	 * 
	 * @param minWeight 결과에 반환될 최소값
	 */
	public void setMinWeight(int minWeight) {
		requestData.setMinWeight(minWeight);
	}

	public void setDynamicMerge(boolean dynamicMerge) {
		requestData.setDynamicMerge(dynamicMerge);
	}

	public void setStopWord(boolean stopWord) {
		requestData.setStopWord(stopWord);
	}
	
	public void setSynonym(boolean synonym) {
		requestData.setSynonym(synonym);
	}

	public void setCrossWord(boolean crossWord) {
		requestData.setCrossWord(crossWord);
	}

	public void setSoundex(boolean sondex) {
		requestData.setSoundex(sondex);
	}

	public void setSimilairy(boolean similairy) {
		requestData.setSimilairy(similairy);
	}

	public void setTermWeightList(boolean termWeightList) {
		requestData.setTermWeightList(termWeightList);
		
	}

	public void setDictionaryInstance(String Instance) {
		requestData.setDictionaryInstance(Instance);
	}

	/**
	 * Before any search this reads the empty response made by init; after a search it reads that
	 * search's response.
	 */
	public int getDocCount() {
		return responseData.getDocCount();
	}
	

	/**
	 * Collects alternative codes for one query key; toString is the only way they reach the
	 * request.
	 */
	public static class ConditionOr{
		private String[] codes = null;
		
		public ConditionOr(String... codes){
			this.codes = codes;
		}
		
		@Override
		public String toString(){
			StringBuffer t = new StringBuffer();
			
			for(String c : codes){
				if(t.length() != 0){
					t.append("||");
				}
				t.append(c);
			}
			
			return t.toString();
		}
	}
}
