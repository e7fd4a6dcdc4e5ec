/*
 * Stand-in for the request framework's handler, which is not available here: it gives a worker
 * the data sets of one request through their generator.
 */
package com.syrovia.WorkDefine;

public class WorkDataHandler {
	private final DataGenerator generator;

	public WorkDataHandler(DataGenerator generator) {
		this.generator = generator;
	}

	public DataGenerator getDataGenerator() {
		return generator;
	}

	public WorkDataSet getInputData() {
		return generator.getInputData();
	}

	public WorkDataSet getOutputData() {
		return generator.getOutputData();
	}
}
