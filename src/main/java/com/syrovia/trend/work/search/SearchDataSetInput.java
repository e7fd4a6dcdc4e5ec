package com.syrovia.trend.work.search;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.trend.util.DateTimeUtil;
import com.syrovia.trend.util.SerializerUtil;
import com.syrovia.trend.util.StringUtils;
import com.syrovia.trend.util.TrendConst;
import com.syrovia.trend.util.TrendUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>Title: 검색 dataset</p>
 */
public class SearchDataSetInput extends WorkDataSet {

	/**
	 * Used when a request gives no MAX_RESULT of its own.
	 */
	private static final int DEFAULT_MAX_RESULT = 10;

	private static final long serialVersionUID = 5046813172611353921L;

	/**
	 * A HashMap, so the order of INDEXNAME items is unspecified; adding a name again replaces its
	 * weight.
	 */
	private Map<String, Integer> index = new HashMap<String, Integer>();

	private TrendConst.PERIOD period;

	private int depend;

	private int maxResult = DEFAULT_MAX_RESULT;

	private String analysisTime;

	/**
	 * Must stay 1 or more; setRangeCount rejects anything lower.
	 */
	private int rangeCount = 1;

	private String compareTime;

	/**
	 * A TreeMap keeps codes sorted by key, so toString, and with it equals and hashCode, do not
	 * depend on insertion order.
	 */
	private TreeMap<String, String> codes = new TreeMap<String, String>();

	private TrendConst.SCORE score;

	private boolean dynamicMerge = false;

	private int[] chunkCountWeight;

	private int weightDf;

	private boolean stopWord;

	private boolean synonym;

	private boolean crossWord;

	private boolean soundex;
	
	private boolean chunkOrder;
	
	private boolean similairy;
	
	private boolean termWeightList;
	
	/**
	 * Stays "default" unless a non-null name is set.
	 */
	private String DictionaryInstance = "default";

	/**
	 * 기본 생성자
	 */
	public SearchDataSetInput() {
		// Sent as the FUNCTION element of the request XML.
		FunctionName = "TrendSearch";
	}

	/**
	 * 기본 색인 집합 명칭을 반환한다
	 *
	 * @return
	 */
	public Map<String, Integer> getIndex() {
		// Returns the field itself, so changes made by the caller change this request.
		return index;
	}

	/**
	 * 기본 색인 집합 명칭을 등록한다
	 *
	 * @param indexName
	 */
	public void addIndexName(String indexName, int weight) {
		index.put(indexName, weight);
	}

	public TrendConst.PERIOD getPeriod() {
		return this.period;
	}

	public void setPeriod(TrendConst.PERIOD period) {
		this.period = period;
	}

	public int getDepend() {
		return this.depend;
	}

	public void setDepend(int depend) {
		this.depend = depend;
	}

	/**
	 * 요청한 수만큼 검색어를 조회한다(default:10)
	 *
	 * @return
	 */
	public int getMaxResult() {
		return maxResult;
	}

	/**
	 * 요청한 수만큼 검색어를 조회한다
	 *
	 * @param maxResult the maxResult to set
	 */
	public void setMaxResult(int maxResult) {
		this.maxResult = maxResult;
	}

	/**
	 * 분석 시간을 조회한다
	 *
	 * @return
	 */
	public String getAnalysisTime() {
		return analysisTime;
	}

	/**
	 * 분석 시간을 설정한다 yyyyMMddHH 형식의 값)
	 *
	 * @param analysisTime
	 */
	public void setAnalysisTime(String analysisTime) {
		this.analysisTime = analysisTime;
	}

	/**
	 * 분석 시간을 설정한다
	 *
	 * @param date
	 */
	public void setAnalysisTime(Calendar date) {
		this.analysisTime = DateTimeUtil.getFormatString(date, "yyyyMMddHH");
	}

	/**
	 * 추가 범위 연산 갯수를 조회한다(시간 단위)<br/>
	 * (Default 1)
	 *
	 * @return rangeCount
	 */
	public int getRangeCount() {
		return rangeCount;
	}

	/**
	 * 추가 범위 연산 갯수를 설정한다(시간 단위)<br/>
	 * (Default 1)
	 *
	 * @param rangeCount
	 *            설정할 rangeCount 값
	 */
	public void setRangeCount(int rangeCount) {
		// Zero or negative counts are rejected; the field keeps its old value.
		if (rangeCount <= 0)
			throw new IllegalArgumentException("RangeCount will be less than 1");
		this.rangeCount = rangeCount;
	}

	/**
	 * 비교 시간을 조회한다<br/>
	 * (default period 조건에 의해 계산된다)
	 *
	 * @return
	 */
	public String getCompareTime() {
		return compareTime;
	}

	/**
	 * 비교 시간을 설정한다<br/>
	 * (yyyyMMddHH 형식의 값)
	 *
	 * @param compareTime
	 */
	public void setCompareTime(String compareTime) {
		this.compareTime = compareTime;
	}

	/**
	 * 통계 분석의 조건을 조회한다
	 *
	 * @return
	 */
	public TreeMap<String, String> getCodes() {
		// Returns the field itself; client_build iterates it directly.
		return codes;
	}

	/**
	 * 통계 분석의 조건을 설정한다
	 *
	 * @param key
	 * @param value
	 */
	public void addCode(String key, String value) {
		codes.put(key, value);
	}

	/**
	 * 조회된 결과의 분석 방법을 조회한다
	 *
	 * @return
	 */
	public TrendConst.SCORE getScore() {
		return score;
	}

	/**
	 * 조회된 결과의 분석 방법을 설정한다
	 *
	 * @param score
	 */
	public void setScore(TrendConst.SCORE score) {
		this.score = score;
	}

	/**
	 * 최상위 기본 색인과 연관된 색인 집합의 추가여부를 확인한다(default:false)
	 *
	 * @return
	 */
	public boolean isDynamicMerge() {
		return dynamicMerge;
	}

	/**
	 * 최상위 기본 색인과 연관된 색인 집합의 추가여부를 설정한다
	 *
	 * @param dynamicMerge
	 */
	public void setDynamicMerge(boolean dynamicMerge) {
		this.dynamicMerge = dynamicMerge;
	}

	/**
	 * Document 당 chunk 가중치 설정값
	 *
	 * @return
	 */
	public int[] getChunkCountWeight() {
		return chunkCountWeight;
	}

	/**
	 * Document 당 chunk 가중치를 설정한다
	 *
	 * @param chunkCountWeight
	 */
	public void setChunkCountWeight(int[] chunkCountWeight) {
		this.chunkCountWeight = chunkCountWeight;
	}

	/**
	 * 추출하고자 하는 최소weight를 조회한다
	 *
	 * @return
	 */
	public int getWeightDf() {
		return weightDf;
	}

	/**
	 * 추출하고자 하는 최소weight를 설정한다
	 *
	 * @param weightDf
	 */
	public void setMinWeight(int weightDf) {
		this.weightDf = weightDf;
	}

	/**
	 * 불용어 처리 여부를 확인한다
	 *
	 * @return
	 */
	public boolean isStopWord() {
		return stopWord;
	}

	/**
	 * 불용어 처리 여부를 설정한다
	 *
	 * @param stopWord
	 */
	public void setStopWord(boolean stopWord) {
		this.stopWord = stopWord;
	}

	/**
	 * 동의어 처리 여부를 확인한다
	 *
	 * @return
	 */
	public boolean isSynonym() {
		return synonym;
	}

	/**
	 * 동의어 처리 여부를 설정한다
	 *
	 * @param synonym
	 */
	public void setSynonym(boolean synonym) {
		this.synonym = synonym;
	}

	/**
	 * 2byte-2byte 혼태어 처리 여부를 확인한다
	 *
	 * @return
	 */
	public boolean isCrossWord() {
		return crossWord;
	}

	/**
	 * 2byte-2byte 혼태어 처리 여부를 설정한다
	 *
	 * @param crossWord
	 */
	public void setCrossWord(boolean crossWord) {
		this.crossWord = crossWord;
	}

	/**
	 * 사운덱스 처리 여부를 확인한다
	 *
	 * @return
	 */
	public boolean isSoundex() {
		return soundex;
	}
	
	/**
	 * 사운덱스 처리 여부를 설정한다
	 *
	 * @param soundex
	 */
	public void setSoundex(boolean soundex) {
		this.soundex = soundex;
	}
	
	/**
	 * 문장구조처리 여부를 리턴한다.
	 * @return
	 */
	public boolean isChunkOrder() {
		return chunkOrder;
	}

	/**
	 * 문장구조처리 여부를 설정한다
	 *
	 * @param chunkOrder
	 */
	public void setChunkOrder(boolean chunkOrder) {
		this.chunkOrder = chunkOrder;
	}
	
	/**
	 * 유사도 처리 여부를 리턴한다.
	 * 
	 * @return
	 */
	public boolean isSimilairy() {
		return similairy;
	}

	/**
	 * 유사도 처리 여부를 설정한다.
	 *
	 * @param similairy
	 */
	public void setSimilairy(boolean similairy) {
		this.similairy = similairy;
	}

	public boolean isTermWeightList() {
		return termWeightList;
	}

	public void setTermWeightList(boolean termWeightList) {
		this.termWeightList = termWeightList;
	}
	
	/**
	 * 다국어 사전명칭을 설정한다
	 * 
	 * @param instance
	 */
	public void setDictionaryInstance(String instance) {
		// A null is ignored so the previous name, "default" at first, is kept.
		if(instance != null)
			this.DictionaryInstance = instance;
	}
	
	/**
	 *	다국어 사전명칭을 리턴한다
	 *  
	 * @return
	 */
	public String getDictionaryInstance() {
		return this.DictionaryInstance;
	}

	public void close() {
	}

	/**
	 * 현재분석시간정보를 Calendar타입으로 반환한다.<br/>
	 * (yyyyMMddHH 형식)
	 *
	 * @return
	 */
	public Calendar getAnalysisDate() {
		return DateTimeUtil.getCalendar(getAnalysisTime(), "yyyyMMddHH");
	}

	/**
	 * Calendar타입으로 비교분석시간정보를 반환한다.<br/>
	 * (yyyyMMddHH 형식) <br/>
	 * period 조건에 의해 계산된다.
	 *
	 * @return
	 */
	public Calendar getCompareDate() {
		// The analysis time must be set in yyyyMMddHH form, e.g. "2000010112".
		Calendar currentTime = DateTimeUtil.getCalendar(getAnalysisTime(), "yyyyMMddHH");
		Calendar compareTime;
		// With no explicit compare time, it is derived from the analysis time and the period with
		// an offset of -1.
		if (StringUtils.isEmpty(getCompareTime()))
			compareTime = TrendUtil.getDependTime(currentTime, getPeriod(), -1);
		else
			// 비교시간
			compareTime = DateTimeUtil.getCalendar(getCompareTime(), "yyyyMMddHH");

		return compareTime;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {

		// Deep copy by a serialization round trip, so every field and the superclass state must be
		// serializable. Any failure becomes a RuntimeException, and close errors are ignored.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] bytes = null;

		try {
			SerializerUtil.makeSerializer(this, os);
			bytes = os.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}

		InputStream is = new ByteArrayInputStream(bytes);

		SearchDataSetInput cloneObj = null;
		try {
			cloneObj = (SearchDataSetInput) SerializerUtil.restoreSerializer(is);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}

		return cloneObj;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Built from toString to match equals; a field left out of toString takes no part in
		// either.
		return toString().hashCode();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof SearchDataSetInput)) return false;
		SearchDataSetInput other = (SearchDataSetInput) obj;
		return toString().equals(other.toString());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();

		buf.append("index=").append(index);
		buf.append(", period=").append(period);
		buf.append(", depend=").append(depend);
		buf.append(", maxResult=").append(maxResult);
		buf.append(", analysisTime=").append(analysisTime);
		buf.append(", rangeCount=").append(rangeCount);
		buf.append(", compareTime=").append(compareTime);
		buf.append(", codes=").append(codes);
		buf.append(", score=").append(score);
		buf.append(", dynamicMerge=").append(dynamicMerge);
		// Arrays.toString compares the array contents rather than the array reference.
		buf.append(", chunkCountWeight=").append(Arrays.toString(chunkCountWeight));
		buf.append(", weightDf=").append(weightDf);
		buf.append(", stopWord=").append(stopWord);
		buf.append(", synonym=").append(synonym);
		buf.append(", crossWord=").append(crossWord);
		buf.append(", soundex=").append(soundex);
		buf.append(", chunkOrder=").append(chunkOrder);
		buf.append(", similairy=").append(similairy);
		buf.append(", termWeightList=").append(termWeightList);
		buf.append(", DictionaryInstance=").append(DictionaryInstance);
		return buf.toString();
	}
}
