/*
 * Serves remote search requests in two passes. A first call with no term set runs the term search
 * and keeps its vector in a class-wide cache keyed by the condition. A later retry with a term set
 * takes that vector back out before the manager's processTerm builds the answer. Each call logs
 * its elapsed time.
 */
package com.syrovia.trend.service;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.work.search.SearchDataSetInput;
import com.syrovia.util.LogUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RmiSearcher extends UnicastRemoteObject implements ISearcher {


	private static final long serialVersionUID = 4594367170641823712L;

	protected AbstractSearchManager searchManager;


	/**
	 * Shared by all instances and synchronized per call. Entries leave only through a retry, and
	 * lookups depend on SearchDataSetInput's equals and hashCode.
	 */
	private static Map<SearchDataSetInput, TermItemVector> resultCache = 
		Collections.synchronizedMap(new HashMap<SearchDataSetInput, TermItemVector>());

	public RmiSearcher(AbstractSearchManager searchManager) throws RemoteException {
		this.searchManager = searchManager;
	}

	public TermItemVector searchTerm(SearchDataSetInput searchCondition) 
		throws RemoteException {

		return searchTerm(searchCondition, null);
	}

	@Override
	public TermItemVector searchTerm(SearchDataSetInput searchCondition, Set<String> searchTerm) {
		long start = System.currentTimeMillis();
		TermItemVector targetTerm;
		if(searchTerm==null) {
			targetTerm = searchManager.searchTermVector(searchCondition);
			resultCache.put(searchCondition, targetTerm);
		} else {
			// 재시도의 경우 먼저 검색한 target term을 가져온다.
			targetTerm = resultCache.remove(searchCondition);
			// Falls back to a fresh search when no first pass was cached for an equal condition.
			if(targetTerm==null) {
				targetTerm = searchManager.searchTermVector(searchCondition);
			}
		} 
		TermItemVector result = searchManager.processTerm(searchCondition, targetTerm, searchTerm);
		long elapseTime = System.currentTimeMillis() - start;
		LogUtil.log(LogUtil.INFO, String.format("RMI Task: Search(%,dms)", elapseTime));
		return result;
	}

	public  int alive() throws RemoteException {
		return 0;
	}
}
