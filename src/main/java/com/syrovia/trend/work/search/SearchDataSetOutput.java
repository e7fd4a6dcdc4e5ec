package com.syrovia.trend.work.search;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.trend.common.TermResultItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Title: 검색 결과 dataset</p>
 */
public class SearchDataSetOutput extends WorkDataSet {

	private static final long serialVersionUID = 6989281889431823512L;

	/**
	 * 결과값
	 *
	 */
	private List<TermResultItem> result = new ArrayList<TermResultItem>();

	/**
	 * 검색된 Doc 총 갯수
	 *
	 */
	private int docCount;

	/**
	 * 결과값 목록을 반환한다.
	 *
	 * @return
	 */
	public List<TermResultItem> getResult() {
		// Callers get a read-only view; changing it throws, so results go in only through
		// addResult.
		return Collections.unmodifiableList(result);
	}

	/**
	 * 조회된 결과값을 추가한다
	 *
	 * @param term
	 */
	public void addResult(TermResultItem term) {
		result.add(term);
	}

	/**
	 * 조회된 결과값을 추가한다
	 *
	 * @param terms
	 */
	public void addResult(List<TermResultItem> terms) {
		// A null list throws; the terms are appended after any results already held.
		result.addAll(terms);
	}

	public void close() {
	}

	/**
	 * 검색된 Doc 총 갯수를 설정한다.<p>
	 *
	 * @param docCount
	 */
	public void setDocCount(int docCount) {
		this.docCount = docCount;
	}

	/**
	 * 검색된 Doc 총 갯수를 조회한다.<p>
	 *
	 * @return
	 */
	public int getDocCount() {
		return this.docCount;
	}
}
