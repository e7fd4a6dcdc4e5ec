/*
 * Remote contract for running a local term search on another server, optionally limited to a given
 * set of terms.
 */
package com.syrovia.trend.service;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.work.search.SearchDataSetInput;

import java.rmi.RemoteException;
import java.util.Set;

public interface ISearcher extends RmiService {

	TermItemVector searchTerm(SearchDataSetInput condition) throws RemoteException;
	TermItemVector searchTerm(SearchDataSetInput condition, Set<String> searchTerm) throws RemoteException;
}
