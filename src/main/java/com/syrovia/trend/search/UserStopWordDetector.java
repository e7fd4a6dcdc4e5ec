/*
 * Loads two optional stop-word pattern classes by name and asks them whether a term is a stop
 * word, one for search and one for analysis. init must run first; until a pattern is loaded, its
 * check returns false.
 */
package com.syrovia.trend.search;

import com.syrovia.trend.util.StringUtils;
import com.syrovia.trend.util.UserStopWordPattern;
import com.syrovia.util.LogUtil;

public class UserStopWordDetector {
	private static UserStopWordPattern searchStopWordPattern = null;
	private static UserStopWordPattern analysisStopWordPattern = null;

	private static boolean init = false;
	
	@SuppressWarnings("unchecked")
	public static synchronized void init(String searchStopWordClassName, String analysisStopWordClassName) {
		if(init) {
			LogUtil.log(LogUtil.WARN, "Has already been initialized.");
			return;			
		}
		
		// A class name is loaded only when not empty; it is instantiated through its no-argument
		// constructor.
		if(StringUtils.isNotEmpty(searchStopWordClassName)) {
			try {
				Class<UserStopWordPattern> userStopClass = (Class<UserStopWordPattern>) Class.forName(searchStopWordClassName);
				searchStopWordPattern = userStopClass.newInstance();
				LogUtil.log(LogUtil.INFO, "User Search stopword pattern class Loaded: " + searchStopWordClassName);
			} catch (Exception e) {
				// A failure is only logged, leaving this pattern null so its checks keep returning
				// false.
				LogUtil.log(LogUtil.WARN, "User Search stopword pattern class Load Error: " + searchStopWordClassName);
			}
		}
		
		if(StringUtils.isNotEmpty(analysisStopWordClassName)) {
			try {
				Class<UserStopWordPattern> userStopClass = (Class<UserStopWordPattern>) Class.forName(analysisStopWordClassName);
				analysisStopWordPattern = userStopClass.newInstance();
				LogUtil.log(LogUtil.INFO, "User Analysis stopword pattern class Loaded: " + analysisStopWordClassName);
			} catch (Exception e) {
				LogUtil.log(LogUtil.WARN, "User Analysis stopword pattern class Load Error: " + analysisStopWordClassName);
			}
		}
		
		// Set even when a class failed to load, so later init calls only warn and cannot change
		// either pattern.
		init = true;
	}
	
	/**
	 * Passes the term and dictionary name straight to the loaded pattern.
	 */
	public static boolean isPatternSearchStopWord(String term, String dictionary) {
		if(searchStopWordPattern == null) {
			return false;
		}
		return searchStopWordPattern.isPatternStopWord(term, dictionary);
	}
	
	public static boolean isPatternAnalysisStopWord(String term, String indexName) {
		if(analysisStopWordPattern == null) {
			return false;
		}
		return analysisStopWordPattern.isPatternStopWord(term, indexName);
	}
}
