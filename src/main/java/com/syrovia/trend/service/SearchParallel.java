/*
 * Searches every configured server in two rounds on a shared thread pool. Round one asks each node
 * for more terms than wanted and merges the answers. Round two sends each node the merged terms it
 * lacked so it can supply them, and those items are added to the merged vector before every term
 * is rescored. Local nodes use the manager's search; others use the "TREND_SEARCH" RMI service.
 */
package com.syrovia.trend.service;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.search.Scorer;
import com.syrovia.trend.server.RmiServerConnectionInfo;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.work.search.SearchDataSetInput;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SearchParallel {


	
	private static final int SIZE =
		IN2TrendProperties.m_RmiList.size();

	/**
	 * Sized as server count times backlog and shared by all instances; a product of zero, such as
	 * from an empty server list, makes class initialization fail.
	 */
	private static final ExecutorService taskExecutor =  
			Executors.newFixedThreadPool(SIZE*IN2TrendProperties.m_Trend_nBackLog);

	private AbstractSearchManager searchManager;

	public SearchParallel(AbstractSearchManager searchManager) {
		this.searchManager = searchManager;
	}

	public TermItemVector search(SearchDataSetInput searchCondition) 
			throws InterruptedException, ExecutionException {

		List<RmiServerConnectionInfo> rmiList = IN2TrendProperties.m_RmiList;
		List<Future<CallerRreturnValue>> futureList = new ArrayList<Future<CallerRreturnValue>>();
		SearchDataSetInput searchConditionRmi = (SearchDataSetInput) searchCondition.clone();
		// 더 많은 term을 각 노드에게 요청함
		int maxResult = (int) (searchConditionRmi.getMaxResult() * IN2TrendProperties.m_DistributedMoreTermFactor); 
		searchConditionRmi.setMaxResult(maxResult); 
		
		for(RmiServerConnectionInfo conn: rmiList) {
			SearchCaller searchObject = new SearchCaller(conn, searchConditionRmi);
			Future<CallerRreturnValue> colmpletedJob = taskExecutor.submit(searchObject);
			futureList.add(colmpletedJob);
		}

		TermItemVector termSet = new TermItemVector();
		List<CallerRreturnValue> callResult = new ArrayList<CallerRreturnValue>();
		for(Future<CallerRreturnValue> future: futureList) {
			// Waits for every node in submission order; a failure on any node makes get throw
			// ExecutionException and aborts the whole search.
			CallerRreturnValue callerRreturnValue = future.get();
			callResult.add(callerRreturnValue);
		}
		for(CallerRreturnValue searchResult: callResult) {
			TermItemVector mergeData = searchResult.result;
			termSet.merge(mergeData);
		}

		Set<String> termSetKey = termSet.keySet();
		for(CallerRreturnValue searchResult: callResult) {
			Set<String> retryTerm = findNotExistTerm(
					termSetKey, searchResult.result);

			searchResult.retryTerm = retryTerm;
		}


		futureList.clear(); // 재 검색을 위해 초기화
		// 결과에 없는 TERM을 취합하여 부족한 텀을 요청함
		for(CallerRreturnValue searchResult: callResult) {
			
			// Each node is called again, even with an empty set, since a non-null set selects
			// RmiSearcher's retry path.
			SearchCaller searchObject = new SearchCaller(
					searchResult.conn, searchConditionRmi, searchResult.retryTerm);
			Future<CallerRreturnValue> colmpletedJob = taskExecutor.submit(searchObject);
			futureList.add(colmpletedJob);
		}

		for(Future<CallerRreturnValue> future: futureList) {
			CallerRreturnValue callerRreturnValue = future.get();
			for(TermResultItem researchTerm: callerRreturnValue.result.values()) {
				termSet.addTerm(researchTerm);
			}
		}

		
		// Scoring runs only after both rounds, so the scorer model sees the full merged vector.
		Scorer scorer = this.searchManager.getScorerModel(searchConditionRmi.getScore(), termSet);
		for(TermResultItem researchTerm: termSet.values()) {
			researchTerm.setScore(scorer.caluRsing(researchTerm));
		}


		return termSet;
	}

	/**
	 * Returns the merged keys absent from one node's result; for example, merged {a,b,c} against a
	 * node holding {a} gives {b,c}.
	 */
	private Set<String> findNotExistTerm(Set<String> termSetKey, TermItemVector serverResult) {
		Set<String> notExistTerm = new HashSet<String>();
		for(String term: termSetKey) {
			if(!serverResult.containsKey(term)) 
				notExistTerm.add(term);
		}
		return notExistTerm;
	}

	/**
	 * One node call: a null term set means the first round, and a set means the retry for those
	 * terms.
	 */
	class SearchCaller implements Callable<CallerRreturnValue> {
		
		private final RmiServerConnectionInfo conn;
		private final SearchDataSetInput searchCondition;
		private final Set<String> searchTerm;

		public SearchCaller(RmiServerConnectionInfo conn, SearchDataSetInput searchCondition) {
			this.conn = conn;
			this.searchCondition = searchCondition;
			this.searchTerm = null;
		}
		
		public SearchCaller(RmiServerConnectionInfo conn, SearchDataSetInput searchCondition, 
				Set<String> retryTerm) {
			this.conn = conn;
			this.searchCondition = searchCondition;
			this.searchTerm = retryTerm;
		}

		@Override
		public CallerRreturnValue call() throws Exception {
			TermItemVector result;
			if(conn.isMe() ) {
				result = searchManager.searchLocal(searchCondition, searchTerm);
			} else {
				ISearcher searcher=(ISearcher) conn.getService("TREND_SEARCH");
				result = searcher.searchTerm(searchCondition, searchTerm);
			}
			return new CallerRreturnValue(conn, result);
		}
		
	}

	/**
	 * Pairs a node with its answer; retryTerm is filled after the first round and read when the
	 * retry call for the same node is built.
	 */
	class CallerRreturnValue {
		private final RmiServerConnectionInfo conn;
		private final TermItemVector result;
		private Set<String> retryTerm;

		private CallerRreturnValue(RmiServerConnectionInfo conn, TermItemVector result) {
			this.conn = conn;
			this.result = result;
		}
	}

}
