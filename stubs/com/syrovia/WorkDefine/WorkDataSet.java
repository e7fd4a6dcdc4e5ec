/*
 * Stand-in for the request framework's data set, which is not available here: the fields that
 * a request or an answer carries besides its own, shared by the client and the server sides.
 */
package com.syrovia.WorkDefine;

import java.io.Serializable;

public abstract class WorkDataSet implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String FunctionName;
	protected String ErrorMessage;
	private String ErrorCode = "0";
	private boolean ReturnFlag = false;

	public abstract void close();

	/** A new plain data set, for requests and answers that carry only the common fields. */
	public static WorkDataSet getDefalutWorkDataSet() {
		return new WorkDataSet() {
			private static final long serialVersionUID = 1L;

			@Override
			public void close() {
			}
		};
	}

	public String getFunctionName() {
		return FunctionName;
	}

	public void setFunctionName(String functionName) {
		FunctionName = functionName;
	}

	public boolean getReturnFlag() {
		return ReturnFlag;
	}

	public void setReturnFlag(boolean returnFlag) {
		ReturnFlag = returnFlag;
	}

	public String getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	/** Sets the message and, as the error code, the log level it was raised at. */
	public void setErrorMessage(int level, String errorMessage) {
		ErrorMessage = errorMessage;
		ErrorCode = String.valueOf(level);
	}
}
