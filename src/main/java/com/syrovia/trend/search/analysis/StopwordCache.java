package com.syrovia.trend.search.analysis;

import com.syrovia.trend.util.IN2TrendProperties;

import java.util.Hashtable;
import java.util.Map;

public class StopwordCache {
	/**
	 * 불용어 체크 여부 검색 결과
	 */
	static public enum StopwordResult {
		/** 아직 체크된 적이 없어서 불용어 테이블에서 검색을 해야 한다 */
		NO_SEARCH,
		/** 불용어로 적용 */
		STOPWORD,
		/** 정상어로 간주 */
		NORMAL
	};
	
	/** 결과 저장 총 갯수 - 0이하이면 캐시 안함 */
	private static final int MAX_SAVE_SIZE = IN2TrendProperties.m_StopwordCacheSize;
	
	/** 불용어 체크 결과 저장 - Map<사전 이름,Map<검사한 단어,불용어 여부>> */
	private static final Map<String,Map<String,Boolean>> STOPWORD_CHECK_RESULT = new Hashtable<String,Map<String,Boolean>>();
	
	/**
	 * 이미 검색된 불용어 체크 결과가 있는지 검사한다.
	 * @param TERM 불용어 테이블에서 검색할 단어
	 * @param DIC_INSTANCE 불용어 사전 이름
	 * @return 불용어 체크 결과
	 */
	static StopwordResult hasStopwordCheckResult(final String TERM,final String DIC_INSTANCE) {
		// A size below 1 turns caching off, so every term is looked up in the table.
		if(MAX_SAVE_SIZE < 1) return StopwordResult.NO_SEARCH;
				
		//전달된 사전이름에 대한 검사 결과
		Map<String,Boolean> result = STOPWORD_CHECK_RESULT.get(DIC_INSTANCE);
		if(result == null) {
			result = new Hashtable<String,Boolean>();
			STOPWORD_CHECK_RESULT.put(DIC_INSTANCE,result);
		}
		
		//이전에 검색을 해본 결과가 있는지 검사
		Boolean check_value = result.get(TERM);
		if(check_value == null) return StopwordResult.NO_SEARCH;
		return check_value ? StopwordResult.STOPWORD : StopwordResult.NORMAL;
	}
	
	/**
	 * 불용어 검사 결과를 저장한다.
	 * @param TERM 검사한 단어
	 * @param DIC_INSTANCE 사전 이름
	 * @param IS_STOPWORD 검사 결과
	 */
	static void saveResult(final String TERM,final String DIC_INSTANCE,final boolean IS_STOPWORD) {
		if(MAX_SAVE_SIZE < 1) return; 
		
		Map<String,Boolean> result = STOPWORD_CHECK_RESULT.get(DIC_INSTANCE);
		// Results are kept only for dictionaries whose map the lookup already created, so a lookup
		// must come before each save; after clearAll, saves are dropped until the next lookup.
		if(result == null) return;
		
		// The cap applies per dictionary, with no eviction. With a cap of 1000 and 1000 stored
		// terms, no further result is stored until clear.
		if(result.size() < MAX_SAVE_SIZE) {
			result.put(TERM, IS_STOPWORD);
		}
	}
	
	/**
	 * 전달된 이름을 사용하는 사전에 대한 결과를 모두 삭제한다.
	 * @param DIC_INSTANCE 사전 이름
	 */
	public static void clear(final String DIC_INSTANCE) {
		Map<String,Boolean> result = STOPWORD_CHECK_RESULT.get(DIC_INSTANCE);
		if(result == null) return;
		
		// The map is emptied but stays registered, so saves keep working.
		result.clear();
	}
	
	/**
	 * 모든 결과를 삭제한다.
	 */
	public static void clearAll() {
		STOPWORD_CHECK_RESULT.clear();
	}
	
	/**
	 * 전달된 이름을 사용하는 사전에 대한 결과 갯수를 리턴한다.
	 * @param DIC_INSTANCE 사전 이름
	 * @return 결과 저장 갯수
	 */
	public static int getCacheSize(final String DIC_INSTANCE) {
		Map<String,Boolean> result = STOPWORD_CHECK_RESULT.get(DIC_INSTANCE);
		if(result == null) return 0;
		
		return result.size();
	}
	
	/**
	 * 모든 결과 저장 갯수를 리턴한다.
	 * @return 결과 저장 갯수
	 */
	public static int getCacheAllSize() {
		int total = 0;
		for (Map.Entry<String,Map<String,Boolean>> entry : STOPWORD_CHECK_RESULT.entrySet()) {
			total += entry.getValue().size();
		}
		
		return total;
	}
}
