package com.syrovia.trend.dictionary;

import java.util.HashMap;

/**
 *
 * Synonyms 사전 관리 클래스
 *
 */
public class SynonymsChecker extends ReloadableDictionary{
	private HashMap<String,String> synonyms = null;	//유사어사전을 저장해둘 HashMap

	@Override
	protected void init() {
		/** synonyms HashMap */
		if(synonyms==null) synonyms =new HashMap<String,String>();
		synonyms.clear();
	}
	@Override
	protected void close() {
		if(synonyms!=null) {
			synonyms.clear();
			synonyms=null;
		}
	}
	
	/**
	 * 유사어 사전에 있는 단어를 동의어 사전에서 대표어 뽑아서 map에 저장 
	 *
	 * @param readedData 유사어 사전의 단어들 라인
	 */
	@Override
	protected void accept(String readedData)
	{
		// A line such as "Car, Auto,Vehicle" maps auto and vehicle to car. The first word gets no
		// entry of its own, and a line with one word adds nothing.
		// A load with append skips init, so the map is made here when none was loaded yet.
		if(synonyms==null) init();
		String line = readedData.toLowerCase();
		String[] keys = line.split(",");  //comma로 단어들을 분리해야 한다...
		if(keys==null || keys.length<2) return;
		String value=keys[0].trim();		//첫번째 단어를 대표어로 임시저장한다
		for(int i=1;i<keys.length;i++){ //나머지 단어들를 map에 저장한다
			String key = keys[i].trim();
			if(key.length()>0){
				// A word listed on several lines keeps the representative from the last of them.
				synonyms.put(key,value);
			}
		}
	}
	
	
	
	/** 유사어에 대한 대표어를 리턴한다
	 * 
	 * @param Term 단어
	 * @return 대표어 단어
	 */
	public String getSynonyms(String Term){
		// Keys are stored lowercase, so Term must already be lowercase to match.
		if(Term==null || synonyms==null) return null;
		return synonyms.get(Term);
	}
	
	
}
