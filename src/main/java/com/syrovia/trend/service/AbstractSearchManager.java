/*
 * Builds a ranked list of trend terms for an analysis time. It gathers term vectors over every
 * configured index and every period slot in the range, runs them through a TermGenerator, compares
 * them with `depend` earlier windows, scores them with the chosen model and cuts them to
 * maxResult. search is the entry point: in distributed mode it hands the work to SearchParallel,
 * otherwise searchLocal runs searchTermVector and then processTerm. Subclasses supply getTerms;
 * with dynamic merge, candidates are instead merged on demand from hourly raw data by the analysis
 * manager.
 */
package com.syrovia.trend.service;

import com.syrovia.trend.anaysis.PeriodRange;
import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.common.TrendRuntimeException;
import com.syrovia.trend.search.MaxingCode;
import com.syrovia.trend.search.MaxingCode.CodeValue;
import com.syrovia.trend.search.Scorer;
import com.syrovia.trend.search.ScorerBasic;
import com.syrovia.trend.search.ScorerDelta;
import com.syrovia.trend.search.ScorerRatio;
import com.syrovia.trend.search.ScorerSudden;
import com.syrovia.trend.search.analysis.StopwordCache;
import com.syrovia.trend.search.analysis.TermGenerator;
import com.syrovia.trend.util.DateTimeUtil;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.TrendConst.PERIOD;
import com.syrovia.trend.util.TrendConst.SCORE;
import com.syrovia.trend.util.TrendConst.SortField;
import com.syrovia.trend.util.TrendUtil;
import com.syrovia.trend.vo.CandidateIndex;
import com.syrovia.trend.work.search.SearchDataSetInput;
import com.syrovia.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public abstract class AbstractSearchManager implements Serializable {

	private static final long serialVersionUID = 5321257965701082630L;

	/**
	 * Holds the document count of the last search on this instance. It stays -1 until a search
	 * completes, and each search overwrites it.
	 */
	private int docCount = -1;

	protected abstract List<CandidateIndex> getTerms(SearchDataSetInput searchCondition, Calendar time, String indexName);

	/**
	 * Code conditions are expanded through mixCondConditionToMap, and one mergeRaw runs for each
	 * resulting code map. beforeRunTaskWork is called once before any merge.
	 */
	protected List<CandidateIndex> getTermsDynamicMerge(SearchDataSetInput searchCondition, Calendar time, String indexName) {
		PERIOD destPeriod = searchCondition.getPeriod();
		TreeMap<String, String> codeMap = searchCondition.getCodes();
		List<TreeMap<String, String>> codeMix = mixCondConditionToMap(codeMap);

		List<CandidateIndex> result = new ArrayList<CandidateIndex>();

		// Task 생성
		AbstractAnalysisManager analysisManager = ServiceProvider.getInstance().getAnalysisManager();
		analysisManager.beforeRunTaskWork(indexName);

		// With no code conditions, one empty map keeps a single merge over all documents; without
		// it the loop would produce nothing.
		if (codeMix.size() == 0) {
			codeMix.add(new TreeMap<String, String>());
		}

		for (TreeMap<String, String> codes : codeMix) {
			// The range depends only on time and destPeriod, so it is the same for every code map.
			PeriodRange periodRnage = AbstractAnalysisManager.getPeriodRange(PERIOD.HOURLY, TrendUtil.toFormat(time, PERIOD.HOURLY), destPeriod);
			CandidateIndex candidate = analysisManager.mergeRaw(periodRnage, indexName, null, codes);
			if (candidate != null) {
				result.add(candidate);
			}
		}
		return result;
	}

	TermItemVector searchLocal(SearchDataSetInput searchCondition) {
		return searchLocal(searchCondition, null);
	}

	/**
	 * A non-null searchTerm limits the result to those terms, and processTerm then lifts the
	 * maxResult cut.
	 */
	TermItemVector searchLocal(SearchDataSetInput searchCondition, Set<String> searchTerm) {

		// 1. 대상기간에 대한 용어벡터 생성
		TermItemVector targetTerm = searchTermVector(searchCondition);

		// 2. 용어 후처리
		TermItemVector result = processTerm(searchCondition, targetTerm, searchTerm);
		printCacheLog(searchCondition);
		return result;
	}

	TermItemVector searchTermVector(SearchDataSetInput searchCondition) {

		// 1. Term Generator
		TermGenerator termgen = makeTermGenerator(searchCondition);

		// 2. 대상기간 용어 벡터 생성
		Calendar currentTime = searchCondition.getAnalysisDate();
		TermItemVector mainTerm = getTermsAllIndex(searchCondition, currentTime);

		// 3. Generating
		termgen.generate(mainTerm);

		// 4. 비교기간에 대해서 용어벡터 생성
		Calendar compareTime = searchCondition.getCompareDate();
		// Only terms of the main period get comparison data; a term seen only in a comparison
		// window is ignored.
		Set<String> terms = mainTerm.keySet();

		int depend = searchCondition.getDepend();
		for (int i = 0; i < depend; i++) {
			int rangeCount = searchCondition.getRangeCount();
			// Window i starts at this offset, and getTermsAllIndex then adds offsets 0 to
			// rangeCount-1. With rangeCount 3, window 0 covers -2..0 and window 1 covers -5..-3,
			// so the windows are back-to-back blocks going into the past.
			int relative = -(i * rangeCount + rangeCount - 1);
			Calendar dependTime = TrendUtil.getDependTime(compareTime, searchCondition.getPeriod(), relative);
			TermItemVector dependTerm = getTermsAllIndex(searchCondition, dependTime);
			termgen.generate(dependTerm);
			mainTerm.appendDependDocCount(dependTerm.getDocCount());

			// Only the first comparison window is sorted, and only its ranks are copied below as
			// the before rank.
			if (i == 0) {
				dependTerm.sortByWeight(1.0);
			}

			// 5. 대상기간용어 + 비교기간 용어정보 설정
			for (String term : terms) {
				TermResultItem mainTermItem = mainTerm.get(term);
				TermResultItem dependTermItem = dependTerm.get(term);
				// A term missing from the window counts as weight 0 (and rank 0). This way every
				// main term gets exactly one depend weight per window.
				double weight = dependTermItem == null ? 0.0 : dependTermItem.getWeight();
				mainTermItem.appendDependWeight(weight);
				if (i == 0) {
					mainTermItem.setBeforeRank(dependTermItem == null ? 0 : dependTermItem.getRank());
				}
			}
			// Stop words follow the condition only for the main period and the first window; every
			// later window is generated with them off.
			termgen.setUseStopWord(false);
		}
		return mainTerm;
	}

	/**
	 * The analysis time must match yyyyMMddHH, otherwise a TrendRuntimeException is thrown. The
	 * final sort uses SCORE for RISING_SUDDEN and WEIGHT for every other model.
	 */
	public List<TermResultItem> search(SearchDataSetInput searchCondition) {
		boolean check = DateTimeUtil.isDatePatten(searchCondition.getAnalysisTime(), "yyyyMMddHH");
		if (!check) {
			throw new TrendRuntimeException("'" + searchCondition.getAnalysisTime() + "' not match date patten(yyyyMMddHH)");
		}
		LogUtil.log(LogUtil.DEBUG, "SearchQuery:" + searchCondition.toString());
		// 1. 결과 생성
		TermItemVector r;
		if (IN2TrendProperties.isDistributed()) {
			SearchParallel parallel = new SearchParallel(this);
			try {
				r = parallel.search(searchCondition);
			}
			catch (Exception e) {
				// Any failure of the parallel search is logged with its trace and rethrown wrapped
				// in a TrendRuntimeException.
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
				throw new TrendRuntimeException(e);
			}
		}
		else {
			r = searchLocal(searchCondition);
		}
		docCount = r.getDocCount();

		// 2. 결과 반환
		SortField sortField = searchCondition.getScore() == SCORE.RISING_SUDDEN ? SortField.SCORE : SortField.WEIGHT;
		return r.sortByWeight(1.0, sortField, searchCondition.getMaxResult());
	}

	private void printCacheLog(SearchDataSetInput searchCondition) {
		if (searchCondition.isStopWord()) {
			String msg = String.format("Total Stopword Cahce Size: %,d, %s Dictionary Cache Size: %,d", StopwordCache.getCacheAllSize(), searchCondition.getDictionaryInstance(),
				StopwordCache.getCacheSize(searchCondition.getDictionaryInstance()));
			LogUtil.log(LogUtil.INFO, msg);
		}
	}

	/**
	 * Sums term data over rangeCount consecutive periods starting at periodTime and over every
	 * index, passing each index's mapped integer to parsingTermContent. For example, 2 periods and
	 * 2 indexes make 4 lookups, and their doc counts are added together.
	 */
	protected TermItemVector getTermsAllIndex(SearchDataSetInput searchCondition, Calendar periodTime) {
		TermItemVector targetTerm = new TermItemVector();
		Map<String, Integer> indexSet = searchCondition.getIndex();
		int rangeCount = searchCondition.getRangeCount();

		for (int i = 0; i < rangeCount; i++) {
			Calendar time = TrendUtil.getDependTime(periodTime, searchCondition.getPeriod(), i);

			for (Entry<String, Integer> index : indexSet.entrySet()) {
				List<CandidateIndex> result;
				if (searchCondition.isDynamicMerge()) {
					result = getTermsDynamicMerge(searchCondition, time, index.getKey());
				}
				else {
					result = getTerms(searchCondition, time, index.getKey());
				}

				for (CandidateIndex data : result) {
					targetTerm.parsingTermContent(data.getTermDf(), index.getValue());
					targetTerm.addDocCount(data.getDocCount());
				}
			}
		}
		return targetTerm;
	}

	public int getDocCount() {
		return docCount;
	}

	/**
	 * A group name is the formatted time, followed by "^key^value" for each code in one
	 * combination. For example, time T with {a: "x||y"} gives "T^a^x" and "T^a^y"; with no codes
	 * it is just T. For weekly periods the first day of the week is set first, so the week key
	 * follows the configured week start.
	 */
	protected List<String> makeGroupName(PERIOD period, TreeMap<String, String> codeMap, Calendar time, String indexName) {
		StringBuffer commonGroupName = new StringBuffer();
		// The calendar is cloned so that setting the first day of the week leaves the caller's
		// calendar unchanged.
		Calendar searchDate = (Calendar) time.clone();

		if (period == PERIOD.WEEKLY) {
			if (IN2TrendProperties.mWeekStart == Calendar.MONDAY) {
				searchDate.setFirstDayOfWeek(Calendar.MONDAY);
			}
			else {
				searchDate.setFirstDayOfWeek(Calendar.SUNDAY);
			}
		}

		commonGroupName.append(TrendUtil.toFormat(searchDate, period));
		if (codeMap.isEmpty()) {
			return Arrays.asList(commonGroupName.toString());
		}

		List<String> groupNames = new ArrayList<String>();
		List<List<CodeValue>> mixCondition = mixCondCondition(codeMap);
		for (List<CodeValue> conditionSet : mixCondition) {
			StringBuffer oneSet = new StringBuffer();
			for (CodeValue condition : conditionSet) {
				oneSet.append("^");
				oneSet.append(condition.getKey());
				oneSet.append("^");
				oneSet.append(condition.getValue());
			}
			groupNames.add(commonGroupName.toString() + oneSet.toString());
		}
		return groupNames;
	}

	/**
	 * Each code value is split on the literal "||" and its parts are trimmed. The parts are
	 * collected in key order (the TreeMap order), and MaxingCode.maxing turns them into the
	 * combinations.
	 */
	private List<List<CodeValue>> mixCondCondition(TreeMap<String, String> codeMap) {
		LinkedHashMap<String, List<String>> codeCondition = new LinkedHashMap<String, List<String>>();

		for (Entry<String, String> code : codeMap.entrySet()) {
			String[] tk = code.getValue().split(Pattern.quote("||"));
			for (int i = 0; i < tk.length; i++) {
				tk[i] = tk[i].trim();
			}
			codeCondition.put(code.getKey(), Arrays.asList(tk));
		}

		return MaxingCode.maxing(codeCondition);
	}

	private List<TreeMap<String, String>> mixCondConditionToMap(TreeMap<String, String> codeMap) {
		List<List<CodeValue>> codeMix = mixCondCondition(codeMap);
		List<TreeMap<String, String>> result = new ArrayList<TreeMap<String, String>>();
		for (List<CodeValue> codeList : codeMix) {
			// If one combination repeats a key, the last value wins in this map.
			TreeMap<String, String> m = new TreeMap<String, String>();
			for (CodeValue c : codeList) {
				m.put(c.getKey(), c.getValue());
			}
			result.add(m);
		}
		return result;
	}

	/**
	 * Terms are sorted by weight with weightDf as the floor. Scores are computed only for the
	 * first maxResult terms, except for RISING_SUDDEN, which scores every term because re-sorting
	 * by score can promote a lower-weight term. postProcessSort then cuts the list to maxResult.
	 * The searchTerm filter runs after that cut, but maxResult is Integer.MAX_VALUE in that case,
	 * so no term is cut away first.
	 */
	TermItemVector processTerm(SearchDataSetInput searchCondition, TermItemVector targetTerm, Set<String> searchTerm) {
		// 1. 조회조건 정피설정
		SCORE score = searchCondition.getScore();
		int maxResult = searchTerm == null ? searchCondition.getMaxResult() : Integer.MAX_VALUE;
		int minWeight = searchCondition.getWeightDf();

		// 2. 점수산출 객체 생성
		Scorer scorer = getScorerModel(score, targetTerm);

		// 3. 용어 List 생성
		List<TermResultItem> termList = new ArrayList<TermResultItem>();
		ArrayList<TermResultItem> targetTermSet = targetTerm.sortByWeight(minWeight);

		// 4. 용어별 점수 산출
		for (int i = 0; i < targetTermSet.size() && (i < maxResult || score == SCORE.RISING_SUDDEN); i++) {
			TermResultItem ti = targetTermSet.get(i);
			TermResultItem termResult = new TermResultItem(ti);
			termResult.setScore(scorer.caluRsing(ti));
			termList.add(termResult);
		}

		// 5. 결과 후처리
		postProcessSort(score, termList, maxResult);

		// 6. 결과 생성
		TermItemVector result = new TermItemVector();
		result.setDependDocCount(targetTerm.getDependDocCount());
		result.setDocCount(targetTerm.getDocCount());

		for (TermResultItem t : termList) {
			boolean add = searchTerm == null || searchTerm.contains(t.getTerm());
			if (add) {
				result.put(t.getTerm(), t);
			}
		}

		return result;
	}

	/**
	 * 급부상 모델은 maxResult보다 더 많은 용어를 Score 기준으로 정렬 후 Cutting을 할 수도 있기 때문
	 * 
	 * @param score
	 * @param data
	 * @param maxResult
	 */
	private void postProcessSort(SCORE score, List<TermResultItem> data, int maxResult) {
		if (score == SCORE.RISING_SUDDEN) {
			Collections.sort(data, new Comparator<TermResultItem>() {
				public int compare(TermResultItem o1, TermResultItem o2) {
					// Sorts by descending score, and ties go by ascending term, so equal scores
					// always come out in the same order.
					double d = o2.getScore() - o1.getScore();
					if (d > 0) {
						return 1;
					}
					else if (d < 0) {
						return -1;
					}
					return o1.getTerm().compareTo(o2.getTerm());
				}
			});
		}

		// Cuts from the end down to maxResult; with Integer.MAX_VALUE nothing is removed.
		for (int i = data.size() - 1; i >= maxResult; i--) {
			data.remove(i);
		}
	}

	/**
	 * Any score other than the three rising models, null included, falls back to ScorerBasic.
	 */
	Scorer getScorerModel(SCORE model, TermItemVector targetTerm) {
		Scorer scorer = null;
		if (model == SCORE.RISING_DELTA) {
			scorer = new ScorerDelta(targetTerm);
		}
		else if (model == SCORE.RISING_RATIO) {
			scorer = new ScorerRatio(targetTerm);
		}
		else if (model == SCORE.RISING_SUDDEN) {
			scorer = new ScorerSudden(targetTerm);
		}
		else {
			scorer = new ScorerBasic(targetTerm);
		}
		return scorer;
	}

	/*
	 * Making Term Generator
	 */
	static TermGenerator makeTermGenerator(SearchDataSetInput searchCondition) {
		TermGenerator termgen = new TermGenerator();
		termgen.setInstance(searchCondition.getDictionaryInstance());
		termgen.setUseStopWord(searchCondition.isStopWord());
		termgen.setUseSynonym(searchCondition.isSynonym());
		termgen.setUseCrossWord(searchCondition.isCrossWord());
		termgen.setUseSoundex(searchCondition.isSoundex());
		termgen.setUseChunkorder(searchCondition.isChunkOrder());
		termgen.setUseSimilarity(searchCondition.isSimilairy());
		termgen.setUseTermWeightList(searchCondition.isTermWeightList());
		termgen.setChunkCountWeight(searchCondition.getChunkCountWeight());
		return termgen;
	}
}
