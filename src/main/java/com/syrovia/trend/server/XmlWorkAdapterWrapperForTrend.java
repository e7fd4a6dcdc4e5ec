/*
 * Plugs the trend factory into the generic XML socket wrapper, so ServerMain's acceptors dispatch
 * requests to TrendWorkerFromNameFactory's shared instance.
 */
package com.syrovia.trend.server;

import com.syrovia.WorkDefine.WorkerFromNameFactory;
import com.syrovia.WorkDefine.XmlWorkAdapterWrapper;

public class XmlWorkAdapterWrapperForTrend extends XmlWorkAdapterWrapper  
{	
	public WorkerFromNameFactory getWokerFromNameFactory() 
	{
		return TrendWorkerFromNameFactory.getinstance();
	}
}
