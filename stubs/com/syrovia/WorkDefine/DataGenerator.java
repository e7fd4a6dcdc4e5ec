/*
 * Stand-in for the request framework's codec, which is not available here. A client builds a
 * request from the input data set and parses the answer into the output data set; a server
 * parses the request into the input and builds the answer from the output.
 */
package com.syrovia.WorkDefine;

public abstract class DataGenerator {
	protected WorkDataSet InputData;
	protected WorkDataSet OutputData;

	public DataGenerator(WorkDataSet InputData, WorkDataSet OutputData) {
		this.InputData = InputData;
		this.OutputData = OutputData;
	}

	public WorkDataSet getInputData() {
		return InputData;
	}

	public WorkDataSet getOutputData() {
		return OutputData;
	}

	public abstract String client_build() throws Exception;

	public abstract void client_parse(String answer) throws Exception;

	public abstract String server_build() throws Exception;

	public abstract void server_parse(String request) throws Exception;
}
