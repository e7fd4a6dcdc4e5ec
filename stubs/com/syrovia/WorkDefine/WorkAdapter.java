/*
 * Stand-in for the request framework's worker base, which is not available here: a worker runs
 * one request on the data sets its handler holds.
 */
package com.syrovia.WorkDefine;

public abstract class WorkAdapter {
	public static final int XML = 1;

	protected WorkDataHandler DataHandler;

	public void setDataHandler(WorkDataHandler dataHandler) {
		DataHandler = dataHandler;
	}

	public abstract void Excute();

	public abstract DataGenerator newDataGenerator(int dataType);
}
