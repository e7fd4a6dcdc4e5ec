package com.syrovia.trend.dictionary;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 *
 * 불용어 사전 관리 클래스<br/>
 * One entry a line, lowercased. An entry holding '*' is a wildcard pattern where '*' matches any
 * run of characters (none included), e.g. "*님" or "http*".
 *
 */
public class StopWordChecker extends ReloadableDictionary {
	private volatile Set<String> stopWords = ConcurrentHashMap.newKeySet();
	private volatile List<Pattern> patterns = new CopyOnWriteArrayList<Pattern>();

	@Override
	protected void init() {
		stopWords = ConcurrentHashMap.newKeySet();
		patterns = new CopyOnWriteArrayList<Pattern>();
	}

	@Override
	protected void close() {
		init();
	}

	@Override
	protected void accept(String readedData) {
		String line = readedData.toLowerCase();
		if (line.indexOf('*') == -1) {
			stopWords.add(line);
			return;
		}
		// Literal parts are quoted, so only '*' is special: "a.*" matches "a.b", not "ab".
		StringBuilder regex = new StringBuilder();
		int start = 0;
		int pos;
		while ((pos = line.indexOf('*', start)) != -1) {
			if (pos > start)
				regex.append(Pattern.quote(line.substring(start, pos)));
			regex.append(".*");
			start = pos + 1;
		}
		if (start < line.length())
			regex.append(Pattern.quote(line.substring(start)));
		patterns.add(Pattern.compile(regex.toString(), Pattern.DOTALL));
	}

	/**
	 * 불용어 사전의 단어이거나 패턴에 맞으면 true
	 */
	public boolean isStopWord(String term) {
		if (term == null)
			return false;
		String t = term.toLowerCase();
		return stopWords.contains(t) || matchPattern(t);
	}

	/**
	 * 불용어 패턴에만 맞으면 true (색인시 사용)
	 */
	public boolean isPattenStopWord(String term) {
		if (term == null)
			return false;
		return matchPattern(term.toLowerCase());
	}

	private boolean matchPattern(String term) {
		for (Pattern p : patterns) {
			if (p.matcher(term).matches())
				return true;
		}
		return false;
	}
}
