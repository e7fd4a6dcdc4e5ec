/*
 * Maps request function names to trend workers and creates a new worker on each call.
 * "TrendSearch" and "TrendIndex" must match exactly, and any name starting with "TrendCommand"
 * gets a CommandWorker. Any other name falls back to DORWorkerFromNameFactory. One shared instance
 * is created eagerly and returned by both getters.
 */
package com.syrovia.trend.server;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.dor.SocketServer.DORWorkerFromNameFactory;
import com.syrovia.trend.work.command.CommandWorker;
import com.syrovia.trend.work.index.IndexWorker;
import com.syrovia.trend.work.search.SearchWorker;

public class TrendWorkerFromNameFactory extends DORWorkerFromNameFactory{


	private static TrendWorkerFromNameFactory WorkerMaker = new TrendWorkerFromNameFactory();


	public static TrendWorkerFromNameFactory getinstance() {return WorkerMaker;}


	@Override
	public WorkAdapter getWorkerFromName(String FunctionName)
	{
		WorkAdapter tWork = null;

		// A null FunctionName throws a NullPointerException here.
		if( FunctionName.equals("TrendSearch") ){

			tWork = new SearchWorker();

		}else if( FunctionName.equals("TrendIndex") ) {

			tWork = new IndexWorker();

		} else if( FunctionName.startsWith("TrendCommand") ) {
			
			tWork = new CommandWorker();
			
		} else{

			tWork = super.getWorkerFromName(FunctionName);
		}

		return tWork;
	}


	/**
	 * Accepts every role and function pair.
	 */
	public boolean isMyFunction(String ServerRole, String FunctionName) {
		return true;
	}


	/**
	 * @return Trend Factory's Instance
	 */
	public static DORWorkerFromNameFactory getinstance_2() {
		return TrendWorkerFromNameFactory.getinstance();
	}

}
