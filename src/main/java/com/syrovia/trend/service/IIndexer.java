/*
 * Remote contract for handing one index request to another server over RMI.
 */
package com.syrovia.trend.service;

import com.syrovia.trend.work.index.IndexDataSetInput;

import java.rmi.RemoteException;

public interface IIndexer extends RmiService {

	public void index(IndexDataSetInput indexData) throws RemoteException;
}
