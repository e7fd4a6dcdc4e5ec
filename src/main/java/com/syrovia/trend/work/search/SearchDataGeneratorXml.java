/*
 * Converts a trend search request and its result to and from XML for the client-server exchange.
 * client_build writes requestData as an API document, and server_parse reads that document back
 * into requestData. server_build writes responseData as an API_RESULT document, and client_parse
 * reads it back into responseData. Both build methods reset and reuse the inherited xmlString
 * buffer, and both parse methods read through the inherited JDOM builder.
 */
package com.syrovia.trend.work.search;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.util.TrendConst;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * <p>Title: XML parse Implementation class</p>
 */
public class SearchDataGeneratorXml extends XmlDataGenerator {

	private SearchDataSetInput requestData = null;
	private SearchDataSetOutput responseData = null;

	public SearchDataGeneratorXml(WorkDataSet inputData, WorkDataSet outputData) {
		super(inputData, outputData);
		// These casts throw ClassCastException unless the data sets are SearchDataSetInput and
		// SearchDataSetOutput.
		requestData = (SearchDataSetInput) inputData;
		responseData = (SearchDataSetOutput) outputData;
	}

	public String client_build() throws Exception {

		// Clearing the buffer first lets one generator build again and again without appending to
		// the previous document.
		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<FUNCTION>" + requestData.getFunctionName()
				+ "</FUNCTION>\n");

		xmlString.append("<INDEXNAME>\n");
		// Each index entry becomes an ITEM with a NAME attribute and the weight as text; the order
		// follows the HashMap, so it is unspecified.
		Set<Map.Entry<String, Integer>> index = requestData.getIndex()
				.entrySet();
		for (Map.Entry<String, Integer> idx : index)
			xmlString.append("<ITEM NAME=\"" + idx.getKey() + "\">"
					+ idx.getValue() + "</ITEM>\n");
		xmlString.append("</INDEXNAME>\n");

		xmlString.append("<PERIOD>\n");
		// name() throws NullPointerException if no period was set; server_parse turns the name
		// back into the constant with valueOf.
		xmlString.append("<TYPE>" + requestData.getPeriod().name()
				+ "</TYPE>\n");
		xmlString.append("<DEPEND>" + requestData.getDepend() + "</DEPEND>\n");
		xmlString.append("</PERIOD>\n");
		xmlString.append("<MAX_RESULT>" + requestData.getMaxResult() + "</MAX_RESULT>\n");
		xmlString.append("<ANALYSIS_TIME>" + requestData.getAnalysisTime() + "</ANALYSIS_TIME>\n");
		xmlString.append("<RANGE_COUNT>" + requestData.getRangeCount() + "</RANGE_COUNT>\n");

		// When there is no compare time, COMPARE_TIME is omitted, server_parse stores null, and
		// getCompareDate then derives the time from the period.
		if (requestData.getCompareTime() != null)
			xmlString.append("<COMPARE_TIME>" + requestData.getCompareTime() + "</COMPARE_TIME>\n");

		TreeMap<String, String> codes = requestData.getCodes();
		Set<Map.Entry<String, String>> codeSet = codes.entrySet();
		xmlString.append("<CODES>\n");
		// Codes come out in TreeMap key order, and entries with a null or empty value are dropped,
		// so they do not survive the round trip.
		for (Map.Entry<String, String> code : codeSet)
			if ((code.getValue() != null) && (!code.getValue().equals("")))
				xmlString.append("<CODE NAME=\"" + code.getKey() + "\">"
						+ spCharEncode(code.getValue()) + "</CODE>\n");
		xmlString.append("</CODES>\n");

		xmlString.append("<SCORE>" + requestData.getScore().name() + "</SCORE>\n");
		xmlString.append("<DYNAMIC_MERGE>" + requestData.isDynamicMerge() + "</DYNAMIC_MERGE>");

		// The weights are joined with commas, for example {3,1,2} becomes "3,1,2"; a null array
		// gives an empty element, which server_parse skips.
		StringBuffer chunkCount = new StringBuffer();
		if (requestData.getChunkCountWeight() != null) {
			for (int n : requestData.getChunkCountWeight()) {
				if (chunkCount.length() != 0)
					chunkCount.append(",");
				chunkCount.append(n);
			}
		}

		xmlString.append("<SETTING>\n");
		xmlString.append("<CHUNK_COUNT_WEIGHT>" + chunkCount.toString() + "</CHUNK_COUNT_WEIGHT>\n");
		// MIN_WEIGHT carries getWeightDf, and server_parse stores it back into the same field
		// through setMinWeight.
		xmlString.append("<MIN_WEIGHT>" + requestData.getWeightDf() + "</MIN_WEIGHT>\n");
		xmlString.append("<STOP_WORD>" + requestData.isStopWord() + "</STOP_WORD>\n");
		xmlString.append("<SYNONYM>" + requestData.isSynonym() + "</SYNONYM>\n");
		xmlString.append("<CROSS_WORD>" + requestData.isCrossWord() + "</CROSS_WORD>\n");
		xmlString.append("<SOUNDEX>" + requestData.isSoundex() + "</SOUNDEX>\n");
		xmlString.append("<CHUNK_ORDER>" + requestData.isChunkOrder() + "</CHUNK_ORDER>\n");
		xmlString.append("<SIMILAIRY>" + requestData.isSimilairy() + "</SIMILAIRY>\n");
		xmlString.append("<TERM_WEIGHT_LIST>" + requestData.isTermWeightList() + "</TERM_WEIGHT_LIST>\n");
		xmlString.append("<DIC_INSTANCE>" + requestData.getDictionaryInstance() + "</DIC_INSTANCE>\n");
		xmlString.append("</SETTING>\n");
		
		xmlString.append("</API>\n");

		return xmlString.toString();
	}

	public void client_parse(String xml) throws Exception {

		Element root = builder.build(new StringReader(xml)).getRootElement();

		// parseBoolean yields false for anything but "true" (case ignored), including a missing
		// RESULT.
		String t = root.getChildText("RESULT");
		responseData.setReturnFlag(Boolean.parseBoolean(t));
		responseData.setErrorCode(root.getChildText("ERRORCODE"));
		responseData.setErrorMessage(root.getChildText("ERROR_MESSAGE"));

		Element subNode = root.getChild("RETURN");
		// Each TERM holds the term as its text and the numbers as attributes; a missing or
		// non-numeric attribute makes the parse throw.
		List<Element> nodeList = subNode.getChildren("TERM");
		for (Element node : nodeList) {
			String term = node.getText();
			double weight = Double.parseDouble(node.getAttributeValue("WEIGHT"));

			TermResultItem termItem = new TermResultItem(term, weight);
			TermResultItem termResult = new TermResultItem(termItem);
			termResult.setScore(Double.parseDouble(node.getAttributeValue("SCORE")));
			termResult.setRank(Integer.parseInt(node.getAttributeValue("RANK")));
			termResult.setBeforeRank(Integer.parseInt(node.getAttributeValue("BEFORE_RANK")));
			termResult.setDf(Integer.parseInt(node.getAttributeValue("DF")));
			responseData.addResult(termResult);
		}
		responseData.setDocCount(Integer.parseInt(root.getChildText("DOC_COUNT")));
	}

	public String server_build() throws Exception {

		xmlString.setLength(0);
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlString.append("<API_RESULT>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		// RESULT is true only when the error code is exactly "0", so the error code must be set
		// before building.
		xmlString.append("<RESULT>" + responseData.getErrorCode().equals("0") + "</RESULT>\n");

		xmlString.append("<RETURN>\n");
		List<TermResultItem> result = responseData.getResult();
		// The attributes are written under the same names that client_parse reads.
		for (TermResultItem r : result) {
			xmlString.append("<TERM WEIGHT=\"" + r.getWeight() + "\" SCORE=\"" + r.getScore()
					+ "\" RANK=\"" + r.getRank() + "\" BEFORE_RANK=\"" + r.getBeforeRank()
					+ "\" DF=\"" + r.getDf() + "\">" + spCharEncode(r.getTerm()) + "</TERM>\n");
		}
		xmlString.append("</RETURN>\n");
		xmlString.append("<DOC_COUNT>" + responseData.getDocCount() + "</DOC_COUNT>\n");
		xmlString.append("<ERROR_MESSAGE>" + spCharEncode(responseData.getErrorMessage()) + "</ERROR_MESSAGE>\n");
		xmlString.append("<ERRORCODE>" + responseData.getErrorCode() + "</ERRORCODE>\n");
		xmlString.append("</API_RESULT>");
		return xmlString.toString();
	}

	public void server_parse(String xml) throws Exception {

		Element root = builder.build(new StringReader(xml)).getRootElement();

		// Each ITEM's text is parsed as the integer weight stored under its NAME attribute.
		Element subNode = root.getChild("INDEXNAME");
		List<Element> nodeList = subNode.getChildren("ITEM");
		for (Element node : nodeList) {
			int weight = 0;
			String weightStr = node.getText();
			if (weightStr != null)
				weight = Integer.parseInt(weightStr);
			String name = node.getAttributeValue("NAME");
			requestData.addIndexName(name, weight);
		}

		// TYPE must match a TrendConst.PERIOD constant name, or valueOf throws
		// IllegalArgumentException; a missing DEPEND leaves depend unchanged.
		String t = root.getChild("PERIOD").getChildText("TYPE");
		requestData.setPeriod(TrendConst.PERIOD.valueOf(t));
		t = root.getChild("PERIOD").getChildText("DEPEND");
		if (t != null)
			requestData.setDepend(Integer.parseInt(t));

		// MAX_RESULT is required, because parseInt fails on a missing value.
		t = root.getChildText("MAX_RESULT");
		requestData.setMaxResult(Integer.parseInt(t));

		t = root.getChildText("ANALYSIS_TIME");
		requestData.setAnalysisTime(t);

		// RANGE_COUNT is optional; a value such as "0" makes setRangeCount throw
		// IllegalArgumentException.
		t = root.getChildText("RANGE_COUNT");
		if (t != null)
			requestData.setRangeCount(Integer.parseInt(t));

		t = root.getChildText("COMPARE_TIME");
		requestData.setCompareTime(t);

		subNode = root.getChild("CODES");
		nodeList = subNode.getChildren("CODE");
		// A later CODE with a duplicate NAME overwrites the earlier one in the TreeMap.
		for (Element node : nodeList) {
			String key = node.getAttributeValue("NAME");
			String value = node.getText();
			requestData.addCode(key, value);
		}

		// SCORE is resolved by name with valueOf, the same way as PERIOD.
		t = root.getChildText("SCORE");
		requestData.setScore(TrendConst.SCORE.valueOf(t));

		t = root.getChildText("DYNAMIC_MERGE");
		requestData.setDynamicMerge(Boolean.parseBoolean(t));

		Element settingNode = root.getChild("SETTING");

		t = settingNode.getChildText("CHUNK_COUNT_WEIGHT");
		// A value such as "3,1,2" becomes {3,1,2}; the tokens are not trimmed before parseInt.
		if ((t != null) && (t.trim().length() != 0)) {
			String[] tokens = t.split(",");
			int[] chunkCountWeight = new int[tokens.length];
			for (int i = 0; i < tokens.length; i++)
				chunkCountWeight[i] = Integer.parseInt(tokens[i]);
			requestData.setChunkCountWeight(chunkCountWeight);
		}
		// MIN_WEIGHT is required, because parseInt fails on a missing value.
		t = settingNode.getChildText("MIN_WEIGHT");
		requestData.setMinWeight(Integer.parseInt(t));

		// Each flag below becomes false when its element is missing or is not "true".
		t = settingNode.getChildText("STOP_WORD");
		requestData.setStopWord(Boolean.parseBoolean(t));

		t = settingNode.getChildText("SYNONYM");
		requestData.setSynonym(Boolean.parseBoolean(t));

		t = settingNode.getChildText("CROSS_WORD");
		requestData.setCrossWord(Boolean.parseBoolean(t));

		t = settingNode.getChildText("SOUNDEX");
		requestData.setSoundex(Boolean.parseBoolean(t));
		
		t = settingNode.getChildText("CHUNK_ORDER");
		requestData.setChunkOrder(Boolean.parseBoolean(t));
		
		t = settingNode.getChildText("SIMILAIRY");
		requestData.setSimilairy(Boolean.parseBoolean(t));
		
		t = settingNode.getChildText("TERM_WEIGHT_LIST");
		requestData.setTermWeightList(Boolean.parseBoolean(t));
		
		// A missing DIC_INSTANCE yields null, which setDictionaryInstance ignores, so the
		// "default" value stays.
		t = settingNode.getChildText("DIC_INSTANCE");
		requestData.setDictionaryInstance(t);
	}
}
