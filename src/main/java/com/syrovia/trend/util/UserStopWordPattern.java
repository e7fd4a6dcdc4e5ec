package com.syrovia.trend.util;

/**
 * A user's own stop word rule. The class is named in USER_STOPWORD_PATTERN_CLASSNAME (search) or
 * USER_ANALYSIS_STOPWORD_PATTERN_CLASSNAME (analysis) and needs a public no-arg constructor.
 */
public interface UserStopWordPattern {

	/**
	 * @param term the term to check
	 * @param name the dictionary instance (search) or the index name (analysis)
	 * @return true when the term is a stop word
	 */
	boolean isPatternStopWord(String term, String name);
}
