/*
 * Stand-in for the framework's base worker factory, which is not available here. It knows no
 * function of its own: subclasses name theirs and fall back here for the rest.
 */
package com.syrovia.dor.SocketServer;

import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkerFromNameFactory;

public class DORWorkerFromNameFactory extends WorkerFromNameFactory {
	@Override
	public WorkAdapter getWorkerFromName(String FunctionName) {
		return null;
	}
}
