/*
 * Server side of IIndexer: runs the request through this process's raw-data indexer and logs the
 * elapsed milliseconds whether it succeeds or fails.
 */
package com.syrovia.trend.service;

import com.syrovia.trend.work.index.IndexDataSetInput;
import com.syrovia.util.LogUtil;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RmiIndexer extends UnicastRemoteObject implements IIndexer, Remote {

	private static final long serialVersionUID = 3030808472158408191L;

	public RmiIndexer() throws RemoteException {
	}

	@Override
	public void index(IndexDataSetInput indexData) throws RemoteException {
		long start = System.currentTimeMillis();
		AbstractRawDataIndex indexer = ServiceProvider.getInstance().getRawDataIndex();
		try {
			indexer.indexData(indexData);
		} catch (Exception e) {
			// index may only declare RemoteException, so any other failure is wrapped in a
			// RuntimeException for the caller.
			throw new RuntimeException(e);
		} finally {
			long elapseTime = System.currentTimeMillis() - start;
			LogUtil.log(LogUtil.INFO, String.format("RMI Task: Index(%,dms)", elapseTime));
		}
	}

	@Override
	public int alive() throws RemoteException {
		return 0;
	}
}
