/*
 * Stand-in for the framework's morphological analyzer front end, which is not available here.
 * A plain tokenizer: words are split on white space and punctuation and each is tagged as a
 * noun, "word/N" for type 4 and "word|N" for type 8, space separated. The language is not used.
 */
package com.syrovia.dor.analyzer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnalyzerManager {

	/** The analysis type whose tokens are written word|tag; every other type writes word/tag. */
	private static final int TYPE_TRINDEX = 8;

	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}\\p{N}]+");
	private static final String NOUN_TAG = "N";

	private AnalyzerManager() {
	}

	/**
	 * @param content  the text; null gives ""
	 * @param language the text's language (not used by this tokenizer)
	 * @param option   analyzer option (not used by this tokenizer; the callers pass null)
	 * @param type     8 writes word|N, other types word/N
	 */
	public static String getAnalyzedStream(String content, String language, Object option, int type) {
		if (content == null) {
			return "";
		}
		char separator = (type == TYPE_TRINDEX) ? '|' : '/';
		StringBuilder result = new StringBuilder();
		Matcher m = WORD.matcher(content);
		while (m.find()) {
			if (result.length() > 0) {
				result.append(' ');
			}
			result.append(m.group()).append(separator).append(NOUN_TAG);
		}
		return result.toString();
	}
}
