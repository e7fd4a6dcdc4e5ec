package com.syrovia.trend.service;

import com.syrovia.trend.anaysis.AnalysisResult;
import com.syrovia.trend.anaysis.CodeMixer;
import com.syrovia.trend.anaysis.PeriodRange;
import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.search.UserStopWordDetector;
import com.syrovia.trend.server.ServerMain;
import com.syrovia.trend.util.DateTimeUtil;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.TrendConst;
import com.syrovia.trend.util.TrendUtil;
import com.syrovia.trend.vo.CandidateIndex;
import com.syrovia.trend.vo.Rawindex;
import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class AbstractAnalysisManager {

	/**
	 * 한번에 생성한 문서수
	 */
	private int mergeDocuemntCount = 0;
	
	private static final TreeMap<String,String> EMPTY_TREE_MAP = new TreeMap<String,String>();
	
	protected static            final GlobalUidGernerator globalUidGenerator = new GlobalUidGernerator();
	
	/**
	 * 최소 단위의 집계 작업을 실행 한다.<br/>
	 * analysisData의 key : 색인명, value : PeriodRange 리스트 집계주기는 HOURLY를 사용 한다.<br/>
	 * 집계주기는 {@link TrendConst.PERIOD} 에 정의 된 값을 사용한다. <br/>
	 * 반환값 : 수행된 작업갯수
	 * @param analysisData 
	 * @param period
	 * @return 
	 */
	public int runTaskWork(Map<String,Set<String>> analysisData , TrendConst.PERIOD period)  throws IOException {
		// Counts candidate documents inserted, not indexes or periods.
		int analysisCount = 0;
		for(Map.Entry<String,Set<String>> data : analysisData.entrySet()) {
			beforeRunTaskWork( data.getKey());
			analysisCount +=analysisMinimumPeriod( data.getKey() ,data.getValue() , period );
			afterRunTaskWork( data.getKey());
		}
		return analysisCount;
	}
	
	/**
	 * 인덱스가 열리기전 실행할 내용
	 * @param indexName
	 */
	protected void beforeRunTaskWork(String indexName) {
	}
	
	/**
	 * 인덱스가 끝난후 실행할 내용
	 * @param indexName
	 */
	protected void afterRunTaskWork(String indexName) {
	}
	
	
	/**
	 * 색인 및 일,시간 기반의 문서를 집계 한다.<br/>
	 * @param indexName
	 * @param targetDate
	 * @param mergePeriod TrendConst.PERIOD.HOURLY,
	 * @return
	 */
	private int analysisMinimumPeriod(String indexName , Set<String> targetDate , TrendConst.PERIOD mergePeriod) {
		
		// Detail values are always hours in yyyyMMddHH. mergePeriod is the upper period.
		Set<PeriodRange> mergeCondtion = getPeriodRangeList( TrendConst.PERIOD.HOURLY ,targetDate,mergePeriod);
		
		int insertDocCount =0;
		for(PeriodRange periodRnage : mergeCondtion) {
   			String groupNamePerfix   = periodRnage.getUpperValueIndexFormat();
			// Uids are collected before any insert, so the delete at the end removes only
			// documents that existed before this run, not the ones just written.
			Set<Long> beforeUid = searchCandidateSeq( indexName , groupNamePerfix, mergePeriod);
			AbstractCommandManager commander  = ServiceProvider.getInstance().getCommandManager();
			List<TreeSet<String>> subSet =  IN2TrendProperties.mIndexAnalysisCodeSet.get( indexName );
			Set<String> fieldName = commander.getFieldName( indexName );
			CodeMixer codeMixGenerator = new CodeMixer( subSet  ,fieldName );
			// Only this call gets the mixer, with an empty code map. The code subsets read below
			// are taken after it.
			CandidateIndex mergeData = mergeRaw( periodRnage, indexName, codeMixGenerator, EMPTY_TREE_MAP );
			if (mergeData != null) {
				insertCandidateTerm(mergeData);
				insertDocCount++;
			}
			Set<TreeMap<String,String>> codeSubsetItems = codeMixGenerator.getCodeSubsetItems();
			for(TreeMap<String,String> codeMix : codeSubsetItems) {
				mergeData =  mergeRaw( periodRnage, indexName, null,codeMix );
				if (mergeData != null) {
					insertCandidateTerm(mergeData);
					insertDocCount++;
				}
			}
			deleteForUid(beforeUid);
		}
		
		return insertDocCount;
	}
	
	/**
	 * 색인명, 그룹핑명 앞부분, 집계시간의 정보를 토대로 집계 대상 문서의 시퀀스를 검색 한다.
	 * @param indexName
	 * @param groupNamePrefix
	 * @param mergePeriod
	 * @return
	 */
	protected abstract Set<Long> searchCandidateSeq(String indexName ,String groupNamePrefix , TrendConst.PERIOD mergePeriod);
	
	/**
	 * 해당 term정보를 병합 한다.<br/>
	 * 이때 코드의 범위를 다음과 같이 선택 한다.<br/>
	 * CodeMixer  != null 일때 키워드 추출 만을 위해  각 코드스트링의 기 설정된 코드 발생목록 저장 및 일자별 count이면<br/>
	 * CodeMixer == null 일때 codeMix의 문자열을 그룹명으로 가지는 색인 생성작업을 진행한다.<br/>
	 * @param periodRnage
	 * @param indexName
	 * @param codeMixGenerator
	 * @param codeMix
	 * @return
	 */
	protected abstract CandidateIndex mergeRaw(PeriodRange periodRnage, String indexName, CodeMixer codeMixGenerator,
			TreeMap<String, String> codeMix);
	
	/**
	 * uid를 기반으로 문서를 삭제 한다. 
	 * @param beforeUid
	 */
	protected abstract void deleteForUid(Set<Long> beforeUid);
	
	/**
	 * 주기 집계 작업을 실행 한다.<br/>
	 * analysisData의 key : 색인명, value : PeriodRange 리스트 집계주기 순서는 TrendConst.PERIOD 값을 기준으로 정렬한다.<br/>
	 * 집계주기는 {@link TrendConst.PERIOD} 에 정의 된 값을 사용한다. <br/>
	 * 반환값 : 수행된 작업갯수
	 * @param analysisData
	 * @param periodTaskList
	 */
	public int runMerge(Map<String,Set<String>> analysisData ,List<TrendConst.PERIOD> periodTaskList) throws IOException {
		int analysisCount = 0;
		for(Map.Entry<String,Set<String>> data : analysisData.entrySet()) {
			// The first element is the base period and the rest are merge targets, so the list
			// needs at least one element whenever analysisData has entries.
			TrendConst.PERIOD basePeriod = periodTaskList.get(0);
			Set<String>  currentDateValue = dateFormatConvert(data.getValue() , basePeriod);
			for(int i =1 ; i < periodTaskList.size(); i++) {
				String indexName = data.getKey();
				beforeRunTaskWork( indexName);
				TrendConst.PERIOD currentPeriod = periodTaskList.get(i);
				String msg = getLogMessage(basePeriod, currentDateValue, indexName, currentPeriod);
				LogUtil.log(LogUtil.INFO,msg+ " Start");
				Set<String>  groupName = analysisUpperPeriod(indexName, basePeriod ,currentDateValue,currentPeriod );
				LogUtil.log(LogUtil.INFO,msg+ " End. Insert Document: " + mergeDocuemntCount);
				// WEEKLY does not become the next base, so the step after it reads the same input
				// again. Example: [HOURLY, DAILY, WEEKLY, MONTHLY] merges hourly into daily, then
				// daily into weekly, then daily into monthly.
				if ( currentPeriod != TrendConst.PERIOD.WEEKLY) { //주간 
					basePeriod = currentPeriod;
					// The next step's input is the upper period values just written, with the code
					// suffix cut off.
					currentDateValue = getDateString(groupName);
				}
				analysisCount += mergeDocuemntCount;
				afterRunTaskWork( indexName);
			}
		}
		return analysisCount;
	}
	
	/**
	 * 상위 주기로 문서를 병합 한다.
	 * @param indexName , 색인명
	 * @param detailPeriod 작업대상 문서의 집계 주기
	 * @param detailPeriodValue 작업대상 문서의 집계 그룹명 값
	 * @param upperPeriod 작업후 생성될 주기
	 * @return 모든 작업이 완료 된후 사용한 문서의 그룹명 값
	 */
	private Set<String> analysisUpperPeriod(String indexName , TrendConst.PERIOD detailPeriod,Set<String> detailPeriodValue , TrendConst.PERIOD upperPeriod) {
		// Shared field that is read by runMerge after this returns, so calls on one instance must
		// not overlap.
		mergeDocuemntCount = 0;
		Set<PeriodRange> analysisPeriod = getPeriodRangeList(detailPeriod, detailPeriodValue, upperPeriod);
		
		Set<String> usedKey  = new HashSet<String>();
		for(PeriodRange period : analysisPeriod) {
			List<CandidateIndex> items = getCandidate(indexName, period);
			// Detail documents are grouped by upper group name, and each group's code suffix is
			// kept.
			TreeMap<String,Set<Long>> mergeInfo = extractMergeInfo(period, items);
			//병합 후 삭제할 기존 상위 주기 문서의 uid를 조회한다.
			Set<Long> beforeUidSet = searchUid(indexName , period.getUpperValueIndexFormat(), upperPeriod);
			for(Map.Entry<String,Set<Long>> m : mergeInfo.entrySet()) {
				List<CandidateIndex> result = getCandidate(m.getValue());
				int docCount = 0;
				
				TermItemVector termMap = new TermItemVector();
				for(CandidateIndex item : result) {
					// TermDf is in the "term:weight^term:weight" form written by
					// getUnionTermString.
					termMap.parsingTermContent(item.getTermDf(), 1);
					docCount += item.getDocCount();
				}
				
				AnalysisResult termResult = new AnalysisResult();
				termResult.setPeriod(upperPeriod);
				termResult.setGroupName( m.getKey() );
				termResult.setTermList(termMap.sortTerm( IN2TrendProperties.mMaxStoredTermCount ));
				termResult.setCount(docCount);

				CandidateIndex candidateIndex = convertCandidate(indexName, termResult);
				insertCandidateTerm(candidateIndex);
				mergeDocuemntCount++;
			}
			usedKey.addAll(mergeInfo.keySet());
			// The bare upper value is added as well, so the period still advances when no document
			// was found.
			usedKey.add(period.getUpperValueIndexFormat());
			// Runs after all inserts for this range, so old upper documents are replaced, never
			// left missing.
			deleteForUid(beforeUidSet);
		}
		return usedKey;
	}
	
	/**
	 * 병합 전후의 문서 를 기반으로 관계성을 파악 한다.
	 * @param range
	 * @param mergeSource
	 * @return
	 */
	private TreeMap<String,Set<Long>> extractMergeInfo(PeriodRange range, List<CandidateIndex> mergeSource) {
		TreeMap<String,Set<Long>> mergeInfo = new TreeMap<String,Set<Long>>();
		for(CandidateIndex ci : mergeSource) {
			String upperGroupName = getGroupName(range, ci.getGroupName());
			Set<Long> detailGroupNameList = mergeInfo.get(upperGroupName);
			if (detailGroupNameList == null) {
				detailGroupNameList = new HashSet<Long>();
				mergeInfo.put(upperGroupName, detailGroupNameList);
			}
			detailGroupNameList.add( ci.getUid()  );
		}
		return mergeInfo;
	}
	
	/**
	 * 결과 term정보를 CandidateIndex 객체로 변환 한다.<br/>
	 * 하위 클래스는 convertCandidate(String indexName ,AnalysisResult termResult )에 term이 나오는 형식을 파악하여 필요 한형태로 변환 하여준다.<br/>
	 * @param indexName
	 * @param termResult
	 * @return
	 */
	protected  CandidateIndex convertCandidate(String indexName ,AnalysisResult termResult) {
		TermResultItem[] terms = termResult.getTerms();
		String termString = getUnionTermString(terms);
		CandidateIndex candidateIndex = new CandidateIndex();
		// Every merged document gets a fresh uid and never reuses a detail uid.
		candidateIndex.setUid( globalUidGenerator.nextId() );
		candidateIndex.setDocCount(termResult.getCount());
		candidateIndex.setGroupName(termResult.getGroupName());
		candidateIndex.setIndexName(indexName);
		candidateIndex.setPeriodType(termResult.getPeriod().name());
		candidateIndex.setTermDf(termString);
		return candidateIndex;
	}
	
	/**
	 * 하위 클래스는 구현시 flush를 자동으로 발생 하여줘야 한다.
	 * @param cand
	 */
	protected abstract void  insertCandidateTerm(CandidateIndex cand);
	
	/**
	 * 상위주기별 대상 문서를 추출 한다.
	 * @param indexName
	 * @param period
	 * @return
	 */
	protected abstract List<CandidateIndex> getCandidate(String indexName ,PeriodRange period);

	/**
	 * uid를 이용한 문서를 추출 한다.
	 * @param uids
	 * @return
	 */
	protected abstract List<CandidateIndex> getCandidate(Set<Long> uids); 
	
	/**
	 * 색인명과 그룹명 앞부분 값에 의해 문서를 찾는다.
	 * @param indexName		색인명
	 * @param groupNamePrefix	그룹명 앞부분
	 * @param upperPeriod	조회 주기
	 * @return				결과 문서 uid 목록
	 */
	protected abstract Set<Long> searchUid(String indexName ,String groupNamePrefix , TrendConst.PERIOD upperPeriod);
	
	/**
	 * 날짜 값을 새로운 format으로 변환 한다.
	 * @param dateSet
	 * @param toPeriod
	 * @return
	 */
	private Set<String> dateFormatConvert(Set<String> dateSet,TrendConst.PERIOD toPeriod) {
		Set<String> result = new TreeSet<String>();
		for(String d : dateSet) {
			// Input values are hours as yyyyMMddHH. The TreeSet merges duplicates, so 2020010101
			// and 2020010102 become one daily value.
			Calendar date = DateTimeUtil.getCalendar(d, "yyyyMMddHH");
			String formatted = TrendUtil.toFormat(date, toPeriod);
			result.add(formatted);
		}
		return result;
	}
	
	/**
	 * groupName의 Set을 토대로 일자 정보를 추출 한다.
	 */
	private Set<String> getDateString(Set<String> groupNames) {
		Set<String> rtnValue = new TreeSet<String>();
		for(String gn : groupNames) {
			// Keeps the text before the first '^'.
			int pos = gn.indexOf("^");
			String substring = null;
			if (pos ==-1) {
				substring = gn;
			}else {
				substring = gn.substring(0,pos);
			}
			rtnValue.add(substring);
		}
		return rtnValue;
	}
	
	/**
	 * 로그용 메시지를 생성 한다.
	 * @param basePeriod
	 * @param currentDateValue
	 * @param indexName
	 * @param currentPeriod
	 * @return
	 */
	private String getLogMessage(TrendConst.PERIOD basePeriod, Set<String> currentDateValue, String indexName,
			TrendConst.PERIOD currentPeriod) {
		String[] dList = currentDateValue.toArray(new String[0]);
		if (dList.length == 0) {
			return "Merge(Empty)" + basePeriod+"=>"+  currentPeriod;
		}
		// Both sets passed in here are TreeSets, so the first and last elements are the earliest
		// and latest values.
		return "Merge(" +dList.length + ") "+  indexName+"["+ dList[0] +"-" + dList[ dList.length - 1]+"]"+basePeriod+"=>"+  currentPeriod;
	}

	/**
	 * 원문에서 추출된 term정보를 병합 한다.
	 * @param result
	 * @param codeMixGenerator
	 * @param indexName
	 * @return
	 */
	protected  TermResultItem [] mergeTermItem(List<Rawindex> result , CodeMixer codeMixGenerator, String indexName) {
		TermItemVector termMap = new TermItemVector();
		for(Rawindex data : result) {
			if (codeMixGenerator!=null) {
				codeMixGenerator.extractCodeSet(data.getCodeMap());
			}
			List<String> terms = TrendUtil.split(data.getCnt());
			for(String term : terms ) {
				// Stopwords are dropped before counting. Each remaining occurrence adds one to the
				// term's weight.
				if ( checkStopword(term, indexName) ){
					continue;
				}
				
				TermResultItem tk = termMap.get(term);
				if (tk ==null) {
					tk  = new TermResultItem(term);
					termMap.put(term, tk);
				}
				tk.incWeight();
			}
		}
		// Only the top mMaxStoredTermCount terms are kept.
		return termMap.sortTerm( IN2TrendProperties.mMaxStoredTermCount );
	}
	
	
	/**
	 * 불용어녀 검색
	 * @param term
	 * @param indexName
	 * @return
	 */
	private boolean checkStopword(String term, String indexName) {
		return UserStopWordDetector.isPatternAnalysisStopWord( term,indexName );
	}
	
	/**
	 * 그룹명의 계산을 한다.
	 * @param periodRnage
	 * @param codeMix
	 * @return
	 */
	protected static String makeGroupName(PeriodRange periodRnage ,TreeMap<String,String> codeMix) {
		StringBuffer groupName = new StringBuffer();
		groupName.append( periodRnage.getUpperValueIndexFormat() );
		if (codeMix==null) return groupName.toString();
		// TreeMap keys come out sorted, so one code map always gives one name. Example: {A=1,B=2}
		// gives prefix^A^1^B^2.
		for(Map.Entry<String,String> c : codeMix.entrySet()) {
			groupName.append( "^"+c.getKey() +"^" + c.getValue());
		}
		return groupName.toString();
	}
	
	/**
	 * 결과 term index생성용 문자열을 생성 한다.<br/>
	 * 이 문자열로 생성한 색인문서를 생성 한다.<br/>
	 * @param terms
	 * @return
	 */
	protected static String getUnionTermString(TermResultItem[] terms) {
		StringBuffer termString = new StringBuffer();
		// Example: terms (a,3),(b,1) give "a:3^b:1". An empty array gives an empty string.
		for (int i = 0; i < terms.length; i++) {
			if (termString.length() != 0)
				termString.append("^");
			termString.append(terms[i].getTerm());
			termString.append(':');
			termString.append(terms[i].getWeight());
		}
		return termString.toString();
	}
	
	/**
	 * detailPeriodValue 에 매칭된 upperPeriod 집계 date정보를 생성 한다.
	 * @param detailPeriod
	 * @param detailPeriodValue
	 * @param upperPeriod
	 * @return
	 */
	private static Set<PeriodRange> getPeriodRangeList(TrendConst.PERIOD detailPeriod,Set<String> detailPeriodValue , TrendConst.PERIOD upperPeriod) {
		Set<PeriodRange> analysisPeriod = new HashSet<PeriodRange>();
		for(String d : detailPeriodValue)	{
			PeriodRange pp = getPeriodRange(detailPeriod, d, upperPeriod);
			analysisPeriod.add( pp );
		}
		return analysisPeriod;
	}
	
	/**
	 * 상위 주기를 기반으로 출력시간 범위를 생성한다
	 * @param detailPeriod
	 * @param detailPeriodValue
	 * @param upperPeriod
	 * @return
	 */
	public static PeriodRange getPeriodRange(TrendConst.PERIOD detailPeriod, String detailPeriodValue,
			TrendConst.PERIOD upperPeriod) {
		
		if (detailPeriod == TrendConst.PERIOD.WEEKLY) {
			throw new IllegalArgumentException("first parameter PERIOD.WEEKLY not use");
		}
		
		// Relies on the declaration order of PERIOD. Equal periods are allowed.
		if (detailPeriod.ordinal() > upperPeriod.ordinal()) {
			throw new IllegalArgumentException("upperPeriod param must large that detailPeriod param."+
						" (detailPeriod <= upperPeriod)\n" +
					"detailPeriod: "+detailPeriod+", upperPeriod: "+upperPeriod);
		}

		PeriodRange returnValue = new PeriodRange ();
		returnValue.setDetailPeriod(detailPeriod);
		returnValue.setUpperPeriod(upperPeriod);
		Calendar rangeStart = toDate(detailPeriod, detailPeriodValue);
		Calendar rangeEnd   = null;
		
		// 상위 주기가 시간이 아닐 경우 시간을 0시로 설정
		if ( upperPeriod != TrendConst.PERIOD.HOURLY )
			rangeStart.set(Calendar.HOUR_OF_DAY, 0);
		
		switch (upperPeriod) {
			case HOURLY:
				rangeEnd = (Calendar)rangeStart.clone();
				rangeEnd.add(Calendar.HOUR, 1);
				break;
			case DAILY:
				rangeEnd = (Calendar)rangeStart.clone();
				rangeEnd.add(Calendar.DATE,1);
				break;
			case WEEKLY:
				//주의 시작일.
				if (IN2TrendProperties.mWeekStart == Calendar.MONDAY) {
					// The week is 7 days from its first day: Monday if mWeekStart is MONDAY,
					// otherwise Sunday.
					rangeStart = DateTimeUtil.getFirstWeekDate(rangeStart, Calendar.MONDAY);
				} else rangeStart = DateTimeUtil.getFirstWeekDate(rangeStart, Calendar.SUNDAY);
				
				rangeEnd = (Calendar)rangeStart.clone();
				rangeEnd.add(Calendar.DATE,7);
				break;
			case MONTHLY:
				rangeStart.set(Calendar.DATE, 1);
				rangeEnd = (Calendar)rangeStart.clone();
				rangeEnd.add(Calendar.MONTH, 1);
				break;
			case QUARTERLY  :
			case HALFYEARLY : 
				rangeStart.set(Calendar.DATE, 1);
				int mul = (upperPeriod == TrendConst.PERIOD.QUARTERLY) ? 3 : 6;
				int month = (1+rangeStart.get(Calendar.MONTH));
				// Snaps to the first month of the quarter or half. Example: May gives month 5, and
				// QUARTERLY gives v = ceil(5/3) = 2, so the range is April to July. HALFYEARLY
				// gives v = 1, so the range is January to July.
				int v = (int) Math.ceil(month / (double)mul);
				rangeStart.set(Calendar.MONTH, (v-1)* mul);
				rangeEnd = (Calendar)rangeStart.clone();
				rangeEnd.add(Calendar.MONTH, mul);
				break;
			case YEARLY:
				rangeStart.set(Calendar.DAY_OF_YEAR, 1);
				rangeEnd = (Calendar)rangeStart.clone();
				rangeEnd.add(Calendar.YEAR, 1);
			default: break;
		}
		
		returnValue.setDetailStart(rangeStart);
		returnValue.setDetailEnd(rangeEnd);
		
		return returnValue;
	}	
		

	/**
	 * 하위 주기의 캘린더를 생성 한다.
	 * @param detailPeriod
	 * @param detailPeriodValue
	 * @return
	 */
	private static Calendar toDate(TrendConst.PERIOD detailPeriod, String detailPeriodValue) {
		Calendar detailTime = Calendar.getInstance();
		detailTime.setTimeInMillis(0);
		switch(detailPeriod) {
			case HOURLY:
				detailTime = DateTimeUtil.getCalendar(detailPeriodValue, "yyyyMMddHH");
				break;
			case DAILY:
				detailTime = DateTimeUtil.getCalendar(detailPeriodValue, "yyyyMMdd");
				break;
			case WEEKLY:
				// The value is four digits of year, one separator character, then the week number.
				int y = Integer.parseInt( detailPeriodValue.substring(0,4) );
				int week = Integer.parseInt( detailPeriodValue.substring(5) );
				detailTime.setFirstDayOfWeek(IN2TrendProperties.mWeekStart);
				detailTime.set(Calendar.YEAR, y);
				detailTime.set(Calendar.WEEK_OF_YEAR, week );
				detailTime.set(Calendar.HOUR,0);
				detailTime.set(Calendar.MINUTE,0);
				detailTime.set(Calendar.SECOND,0);
				detailTime.set(Calendar.DAY_OF_WEEK, IN2TrendProperties.mWeekStart);
				break;
			case MONTHLY:
				// Months are written as the year, a literal M, then two digits.
				detailTime = DateTimeUtil.getCalendar(detailPeriodValue, "yyyy'M'MM");
				break;
			case QUARTERLY  :
			case HALFYEARLY : 
				int multi = (detailPeriod == TrendConst.PERIOD.QUARTERLY) ? 3 : 6;
				int year = Integer.parseInt(detailPeriodValue.substring(0,4));
				detailTime.set( Calendar.YEAR, year  );
	
				// Example: QUARTERLY number 2 gives month index 3, which is April. Fields not set
				// here keep their epoch values, and getPeriodRange later sets the day to 1.
				int num = Integer.parseInt(detailPeriodValue.substring(5)) - 1;
				detailTime.set(Calendar.MONTH, num * multi);
				break;
		}
		return detailTime;
	}
	
	
	/**
	 * 그룹명에서 독립 코드를 제거한 그룹명을 생성 한다.
	 * @param current
	 * @param groupName
	 * @return
	 */
	public static String getGroupName(PeriodRange current, String groupName) {
		int pos = groupName.indexOf("^");
		String code = "";
		if ( pos != -1) {
			// The suffix starts at the first '^', separator included. Example: "2020010100^A^1"
			// under upper value "20200101" gives "20200101^A^1". Without '^', only the upper value
			// is returned.
			code = groupName.substring(pos);
		}
		return current.getUpperValueIndexFormat() + code;
	}
	
	
	/**
	 * W시간 정보를 포함한 년,월,일의 uid를 생성 한다.<br/>
	 * 단위 시간내 시퀀스는 65535개 최대값을 가지며 이 값을 넘길 경우 0(zero)값 부터 다시 생성 된다.<br/>
	 */
	public static class GlobalUidGernerator {
		   
		private volatile int seq = 0;
	    
		private synchronized int nextSeq() {
	    	// Cycles 1..65535 then 0, so ids from one server stay distinct only while it issues
	    	// fewer than 65536 per second.
	    	seq = seq == 0xFFFF ? 0 : seq + 1;
	        return seq;
	        
	    }

	    public long nextId() {
	    	long uid = 0;
	    	int  timestamp =  (int) (System.currentTimeMillis() / 1000);
	    	int  serverUid =  ServerMain.getUID ();
	    	int  seq       =  nextSeq();
	    	
	    	// Bits 32-63 hold the epoch seconds, masked so a negative int stays unsigned.
	    	// serverUid is not masked, so it must lie in 0..65535 or it overwrites timestamp bits.
	    	// Example: seconds 0x5F000000, server 3, seq 7 gives 0x5F00000000030007.
	    	uid |= ( 0xFFFFFFFFL & ((long)timestamp)) << 32L; //4
	    	uid |= ((long)serverUid) << 16L; //2
	    	uid |= ( 0x0000FFFFL & ((long)seq));              //2
	    	
	    	return uid;
	    }
	}  
}
