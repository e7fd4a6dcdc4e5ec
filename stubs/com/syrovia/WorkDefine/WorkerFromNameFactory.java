/*
 * Stand-in for the request framework's worker factory, which is not available here: it gives
 * the worker for a request's function name, or null where it knows none.
 */
package com.syrovia.WorkDefine;

public abstract class WorkerFromNameFactory {
	public abstract WorkAdapter getWorkerFromName(String FunctionName);
}
