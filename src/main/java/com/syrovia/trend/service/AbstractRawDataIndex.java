/*
 * Turns one index request into a Rawindex record (analyzed terms, code pairs, hourly period) and
 * applies it as an insert, a delete or an update through the storage hooks that subclasses
 * implement. indexData calls init first, converts the input, runs the action, queues the touched
 * hourly periods for scheduled analysis, and only then calls destroy. If checkHasTerms or a hook
 * throws, destroy and the analysis task are skipped. The configured analysis type picks both the
 * analyzed-string format (8 or 4) and the separator that strips the tag from each token.
 */
package com.syrovia.trend.service;

import com.syrovia.dor.analyzer.AnalyzerManager;
import com.syrovia.tms3.languageanalyzer.RawStream;
import com.syrovia.trend.anaysis.ScheduleAnalysisManager;
import com.syrovia.trend.common.TrendRuntimeException;
import com.syrovia.trend.dictionary.ReloadableDictionary;
import com.syrovia.trend.dictionary.StopWordChecker;
import com.syrovia.trend.util.DateTimeUtil;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.StringUtils;
import com.syrovia.trend.vo.Rawindex;
import com.syrovia.trend.vo.RawindexCode;
import com.syrovia.trend.work.index.IndexDataSetInput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractRawDataIndex {

	protected abstract void init(IndexDataSetInput indexData) throws IOException;
	protected abstract void insert(Rawindex rawindex) throws Exception;
	protected abstract void delete(Rawindex rawindex) throws Exception;
	protected abstract String getDocumentPeriod(Rawindex rawindex);
	protected abstract void destroy(IndexDataSetInput indexData) throws IOException;

	/**
	 * Action "I" inserts, "D" deletes and "U" deletes the stored document and then inserts the new
	 * one. Any other action writes nothing but still queues an empty period set. For an update,
	 * docTime holds the old stored period and the new one, so both hours are re-analyzed; the set
	 * keeps only one entry when they are the same hour.
	 */
	public void indexData(IndexDataSetInput indexData) throws Exception {
		init(indexData);

		String action = indexData.getAction();
		Rawindex rawindexData = convertRawindex(indexData);

		Set<String> docTime = new HashSet<String>();

		if (action.equals("I")) {
			checkHasTerms(rawindexData);
			insert(rawindexData);
			docTime.add(rawindexData.getPeriod());
		}
		else if (action.equals("D")) {
			// The period is read before delete, while the stored document can still be looked up.
			docTime.add(getDocumentPeriod(rawindexData));
			delete(rawindexData);
		}
		else if (action.equals("U")) {
			checkHasTerms(rawindexData);
			docTime.add(getDocumentPeriod(rawindexData));
			delete(rawindexData);

			insert(rawindexData);
			// This gives the same string as rawindexData.getPeriod(), because convertRawindex
			// formats the same time with the same pattern.
			String time = DateTimeUtil.getFormatString(new Date(indexData.getTime()), "yyyyMMddHH");
			docTime.add(time);
		}

		// AutoAnalyze
		ScheduleAnalysisManager.getInstance().addTask(docTime, indexData.getIndexName());
		destroy(indexData);
	}

	/**
	 * Rejects a record whose term string is empty, which happens when the contents were empty or
	 * every term was dropped as a stop word.
	 */
	private void checkHasTerms(Rawindex rawindexData) {
		if (StringUtils.isEmpty(rawindexData.getCnt())) {
			String msg = String.format("[Index Skip] Term Size 0. [Index:%s, KeyField: %s, Value:%s]", rawindexData.getIndexName() , rawindexData.getKeyField(), rawindexData.getDocId());
			throw new TrendRuntimeException(msg);
		}
	}

	/**
	 * Each code value is split on single spaces, and every piece becomes its own pair under the
	 * same key. For example {"cat": "a b"} yields (cat,a) and (cat,b). The original content is
	 * kept only for input that is not a serialized RawStream, and only when the save property is
	 * on.
	 */
	private Rawindex convertRawindex(IndexDataSetInput indexData) {
		Rawindex result = new Rawindex();
		result.setIndexName(indexData.getIndexName());
		result.setKeyField(indexData.getKeyField());
		if (StringUtils.isNotEmpty(indexData.getContents())) {
			result.setCnt(getTermString(indexData));
		}

		List<RawindexCode> codeValue = new ArrayList<RawindexCode>();
		HashMap<String, String> codeMap = indexData.getCodeList();
		if (codeMap != null) {
			for (Map.Entry<String, String> codeSet : codeMap.entrySet()) {
				for (String v : codeSet.getValue().split(" ")) {
					codeValue.add(new RawindexCode(codeSet.getKey(), v));
				}
			}
		}
		result.setCodeValue(codeValue);
		result.setDocId(indexData.getKeyValue());
		if (!indexData.getisRawStream() && IN2TrendProperties.m_SaveOrgContent) {
			result.setOrgCnt(indexData.getContents());
		}

		result.setPeriod(DateTimeUtil.getFormatString(new Date(indexData.getTime()), "yyyyMMddHH"));
		return result;
	}

	private String getTermString(IndexDataSetInput indexData) {
		String rawData = null;
		if (indexData.getisRawStream()) {
			RawStream rawstream = RawStream.deserialze(indexData.getContents());
			// A raw stream may carry either analyzed form, so form 8 is tried first and form 4 is
			// the fallback.
			rawData = rawstream.getAnalyzedString(8);
			if (rawData == null)
				rawData = rawstream.getAnalyzedString(4);
		}
		else {
			rawData = AnalyzerManager.getAnalyzedStream(indexData.getContents(), indexData.getLanguage(), null, getTmsType());
		}

		StringBuffer contents = new StringBuffer();
		// getTerms returns a HashSet, so duplicates are gone and the order of terms in the joined
		// string is not defined.
		Set<String> terms = getTerms(rawData);
		StopWordChecker stopword = ReloadableDictionary.getInstance("default", StopWordChecker.class);
		for (String term : terms) {
			if (!stopword.isPattenStopWord(term)) {
				contents.append(term);
				contents.append(" ");
			}
		}
		return contents.toString().trim();
	}

	/**
	 * Newlines count as spaces, and empty tokens are skipped. Only the part before the first
	 * separator is kept, lowercased: "Apple/NNG" gives "apple" with "/".
	 */
	private Set<String> getTerms(String rawData) {

		String convertData = rawData.replace("\n", " ");
		String[] tokens = convertData.split(" ");
		Set<String> result = new HashSet<String>();

		final String splitorChar;
		if (getTmsType() == 8) {
			splitorChar = "\\|";
		}
		else {
			splitorChar = "/";
		}

		for (String token : tokens) {

			if (token.length() == 0)
				continue;
			String[] kv = token.trim().split(splitorChar);
			// A token made only of separators splits into an empty array, so it is skipped.
			if (kv.length > 0) {
				result.add(kv[0].toLowerCase());
			}
		}
		return result;
	}

	/**
	 * Returns 8 when the configured type is ANALYSIS_TYPE_TRINDEX and 4 otherwise; getTerms uses
	 * the same test to choose "|" or "/".
	 */
	private int getTmsType() {
		if (IN2TrendProperties.m_TmsAnalysisType.equals("ANALYSIS_TYPE_TRINDEX")) {
			return 8;
		}
		return 4;
	}
}
