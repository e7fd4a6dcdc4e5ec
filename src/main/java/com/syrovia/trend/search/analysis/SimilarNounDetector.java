package com.syrovia.trend.search.analysis;

import com.syrovia.trend.util.IN2TrendProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Finds terms that sound alike or are spelled alike.
 */
public class SimilarNounDetector {

	private static final char HANGUL_BASE = 0xAC00;
	private static final char HANGUL_LAST = 0xD7A3;

	/** 초성 (initial consonants) as compatibility jamo */
	private static final String CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
	/** 중성 (vowels) */
	private static final String JUNG = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
	/** 종성 (final consonants); index 0 is no final */
	private static final String JONG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";

	/** Alike jamo, each folded to the first of its group. */
	private static final String FOLD_FROM = "ㄲㅋㄸㅌㅃㅍㅉㅊㅆㅔㅖㅚㅞ";
	private static final String FOLD_TO   = "ㄱㄱㄷㄷㅂㅂㅈㅈㅅㅐㅒㅙㅙ";

	/**
	 * A key that is equal for terms that sound alike: Hangul syllables are split into jamo and
	 * alike jamo folded (ㄱ/ㄲ/ㅋ, ㄷ/ㄸ/ㅌ, ㅂ/ㅃ/ㅍ, ㅈ/ㅉ/ㅊ, ㅅ/ㅆ, ㅐ/ㅔ, ㅒ/ㅖ, ㅙ/ㅚ/ㅞ); other
	 * letters are lowercased. 카페 and 까페 give the same key, 서울 and 부산 do not.
	 */
	public static String getKorSoundHex(String term) {
		if (term == null)
			return "";
		StringBuilder key = new StringBuilder(term.length() * 3);
		for (int i = 0; i < term.length(); i++) {
			char c = term.charAt(i);
			if (c >= HANGUL_BASE && c <= HANGUL_LAST) {
				int code = c - HANGUL_BASE;
				key.append(fold(CHO.charAt(code / (21 * 28))));
				key.append(fold(JUNG.charAt((code / 28) % 21)));
				int jong = code % 28;
				if (jong != 0)
					key.append(fold(JONG.charAt(jong)));
			} else {
				key.append(fold(Character.toLowerCase(c)));
			}
		}
		return key.toString();
	}

	private static char fold(char jamo) {
		int pos = FOLD_FROM.indexOf(jamo);
		return pos == -1 ? jamo : FOLD_TO.charAt(pos);
	}

	/**
	 * Groups similar terms. terms come heaviest first; each term not yet absorbed takes the later,
	 * not yet absorbed terms similar to it and, when it took any, is put in out with them.<br/>
	 * Single words are similar when their longest common subsequence over the longer length is at
	 * least simRate. Terms of several chunks (joined by CHUNK_DELIMITER) are similar when the
	 * common chunks make up at least simWord of all their chunks (2 * common / (chunks1 + chunks2)).
	 */
	public static void removeSimilarRules(List<String> terms, double simRate, double simWord, Map<String, Vector<String>> out) {
		int size = terms.size();
		boolean[] absorbed = new boolean[size];
		for (int i = 0; i < size; i++) {
			if (absorbed[i])
				continue;
			String term = terms.get(i);
			Vector<String> similars = new Vector<String>();
			for (int j = i + 1; j < size; j++) {
				if (absorbed[j])
					continue;
				String other = terms.get(j);
				if (isSimilar(term, other, simRate, simWord)) {
					absorbed[j] = true;
					similars.add(other);
				}
			}
			if (!similars.isEmpty())
				out.put(term, similars);
		}
	}

	private static boolean isSimilar(String a, String b, double simRate, double simWord) {
		String delimiter = IN2TrendProperties.mChunkDelimiter;
		String[] chunksA = splitChunk(a, delimiter);
		String[] chunksB = splitChunk(b, delimiter);
		if (chunksA.length <= 1 && chunksB.length <= 1) {
			int longer = Math.max(a.length(), b.length());
			if (longer == 0)
				return false;
			return (double) lcsLength(a, b) / longer >= simRate;
		}

		Set<String> setB = new HashSet<String>();
		for (String c : chunksB)
			setB.add(c);
		int common = 0;
		Set<String> seen = new HashSet<String>();
		for (String c : chunksA) {
			if (seen.add(c) && setB.contains(c))
				common++;
		}
		return 2.0 * common / (seen.size() + setB.size()) >= simWord;
	}

	private static String[] splitChunk(String term, String delimiter) {
		if (delimiter == null || delimiter.length() == 0 || term.indexOf(delimiter) == -1)
			return new String[] { term };
		List<String> chunks = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = term.indexOf(delimiter, start)) != -1) {
			if (pos > start)
				chunks.add(term.substring(start, pos));
			start = pos + delimiter.length();
		}
		if (start < term.length())
			chunks.add(term.substring(start));
		return chunks.toArray(new String[0]);
	}

	private static int lcsLength(String a, String b) {
		int[] prev = new int[b.length() + 1];
		int[] cur = new int[b.length() + 1];
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) {
				if (a.charAt(i - 1) == b.charAt(j - 1))
					cur[j] = prev[j - 1] + 1;
				else
					cur[j] = Math.max(prev[j], cur[j - 1]);
			}
			int[] t = prev;
			prev = cur;
			cur = t;
		}
		return prev[b.length()];
	}
}
