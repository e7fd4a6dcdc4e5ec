/*
 * Exposes administrative commands for the trend engine: field and term lookup, index-writer
 * release, dictionary reload/read/write, trend rebuilds and scheduler control. Each public method
 * first calls init, which swaps in a fresh request and response pair and a new data handler built
 * over them. It then fills the request with a function name and arguments, runs the inherited
 * Excute, and reads its answer from the response object. Because of that reset, nothing set by one
 * call carries into the next, and calls on one instance should not overlap.
 */
package com.syrovia.trend.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.trend.work.command.CommandDataGeneratorXml;
import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;
import com.syrovia.trend.work.command.CommandType;
import com.syrovia.trend.work.command.CommandWorker;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Command front end whose per-call state is the request/response pair below, rebuilt on every
 * command.
 */
public class TrendCommander extends Runable {

	/**
	 * Replaced by each init call; the command methods write their arguments into it before Excute.
	 */
	private CommandDataSetInput requestData = null;
	/**
	 * Paired with requestData inside the same data handler, so the results of a command are read
	 * from here after Excute.
	 */
	private CommandDataSetOutput responseData = null;

	public void newCommand(){
		init();
	}

	@Override
	protected void init() {
		requestData = new CommandDataSetInput();
		responseData = new CommandDataSetOutput();
		this.initDataHandler(new WorkDataHandler(new CommandDataGeneratorXml(
				requestData, responseData)));
	}

	@Override
	public void setDirectCommand() {
		setDirectCommand(new CommandWorker());
	}

	/**
	 * Returns the field names of the given index, or null when the command throws; the stack trace
	 * is printed and not rethrown.
	 */
	public Set<String> getFieldName(String indexName) {
		init();
		try {
			requestData.setFunctionName("TrendCommand_FieldName");
			requestData.setIndexName(indexName);
			Excute();

			return responseData.getFieldName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Like getFieldName, but sends the field name as well and returns that field's term values, or
	 * null on failure.
	 */
	public Set<String> getFieldTerm(String indexName, String fieldName) {
		init();
		try {
			requestData.setFunctionName("TrendCommand_FieldTerm");
			requestData.setIndexName(indexName);
			requestData.setFieldName(fieldName);
			Excute();

			return responseData.getTermValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the flag the response carries, or false if the command throws.
	 */
	public boolean releaseIndexWriter(String IndexName, boolean close) {
		init();
		try {
			requestData.setFunctionName("TrendCommand_ReleaseIndexWriter");
			requestData.setReleaseIndexObject(IndexName, close);
			Excute();
			return responseData.getReturnFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Shorthand that passes a null instance with allReload false.
	 */
	public boolean reloadDictionary(String dicName) {
		return this.reloadDictionary(null, dicName);
	}

	/**
	 * Passes null for both instance and dictionary name, with allReload true.
	 */
	public boolean reloadAllDictionary() {
		return this.reloadDictionary(null, null, true);
	}

	public boolean reloadDictionary(String instance, String dicName) {
		return this.reloadDictionary(instance, dicName, false);
	}

	/**
	 * All three public reload forms end here, so they share one function name and differ only in
	 * the arguments given to setReloadDictionary.
	 */
	private boolean reloadDictionary(String instance, String dicName,
			boolean allReload) {
		init();
		try {
			requestData.setFunctionName("TrendCommand_ReloadDictionary");
			requestData.setReloadDictionary(instance, dicName, allReload);
			Excute();
			return responseData.getReturnFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The scheduler commands here, buildImmediate and isBuilding all use the
	 * "TrendCommand_Scheduler" function name and are told apart only by the CommandType set on the
	 * request.
	 */
	public boolean setRunningScheduler(boolean RunningScheduler) {
		init();
		try {
			requestData.setFunctionName("TrendCommand_Scheduler");
			requestData.setCommandType(CommandType.SET_RUNNING_SCHEDULER);
			requestData.setRunningScheduler(RunningScheduler);
			Excute();
			return responseData.getReturnFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String readDictionary(String instance, String dicName) {
		init();
		try {
			requestData.setFunctionName("TrendCommand_ReadDictionary");
			requestData.setReadDictionary(instance, dicName);
			Excute();
			return responseData.getDicContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true as soon as Excute returns without throwing; unlike the reload methods it never
	 * reads the response flag.
	 */
	public boolean writeDictionary(String instance, String dicName,
			String dicContent) {
		init();
		try {
			requestData.setFunctionName("TrendCommand_WriteDictionary");
			requestData.setWriteDictionary(instance, dicName, dicContent);
			Excute();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Success means only that Excute did not throw; the response is not consulted.
	 */
	public boolean reBuildAllTrend() {
		init();
		try {
			requestData.setFunctionName("TrendCommand_RebuildAllTrend");
			Excute();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Passes a null target date list, the same path as reBuildTrend(indexName, null).
	 */
	public boolean reBuildTrend(String indexName) {
		return this.reBuildTrend(indexName, null);
	}

	public boolean reBuildTrend(String indexName, List<Date> targetDate) {
		init();
		try {
			requestData.setFunctionName("TrendCommand_RebuildTrend");
			requestData.setIndexName(indexName);
			requestData.setTargetDate(targetDate);
			Excute();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean buildImmediate() {
		init();
		try {
			requestData.setFunctionName("TrendCommand_Scheduler");
			requestData.setCommandType(CommandType.BUILD_IMMEDIATE);
			Excute();
			return responseData.getReturnFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A false result is returned both when the response flag is false and when the command throws,
	 * so callers cannot tell the two apart.
	 */
	public boolean isBuilding() {
		init();
		try {
			requestData.setFunctionName("TrendCommand_Scheduler");
			requestData.setCommandType(CommandType.STATE_SCHEDULER);
			Excute();
			return responseData.getReturnFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
