/*
 * Stand-in for the request framework's server-side dispatcher, which is not available here.
 * work(request) reads FUNCTION, runs the worker the factory gives for it and returns its answer;
 * a failure answers the default return with the error.
 */
package com.syrovia.WorkDefine;

import java.io.StringReader;

import org.jdom.input.SAXBuilder;

import com.syrovia.util.LogUtil;

public abstract class XmlWorkAdapterWrapper {
	public abstract WorkerFromNameFactory getWokerFromNameFactory();

	public String work(String request) {
		try {
			String function = new SAXBuilder().build(new StringReader(request)).getRootElement()
					.getChildTextTrim("FUNCTION");
			WorkAdapter worker = function == null ? null : getWokerFromNameFactory().getWorkerFromName(function);
			if (worker == null) {
				throw new IllegalArgumentException("unknown function: " + function);
			}
			DataGenerator generator = worker.newDataGenerator(WorkAdapter.XML);
			WorkDataHandler handler = new WorkDataHandler(generator);
			handler.getInputData().setFunctionName(function);
			generator.server_parse(request);
			worker.setDataHandler(handler);
			worker.Excute();
			return generator.server_build();
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			WorkDataSet failure = WorkDataSet.getDefalutWorkDataSet();
			failure.setErrorMessage(LogUtil.ERROR, String.valueOf(e.getMessage()));
			return XmlDataGenerator.buildDefaultReturn(failure);
		}
	}
}
