/*
 * Carries out command requests. Excute picks a handler from the suffix of the request's function
 * name. Each handler reads CommandDataSetInput, calls the command manager, the dictionary manager
 * or the schedule manager, and reports through CommandDataSetOutput. Most handlers catch failures
 * and turn them into an error trace with the return flag false. newDataGenerator supplies the XML
 * generator whose data sets the handlers cast back.
 */
package com.syrovia.trend.work.command;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.trend.anaysis.ScheduleAnalysisManager;
import com.syrovia.trend.dictionary.DictionaryManager;
import com.syrovia.trend.search.analysis.StopwordCache;
import com.syrovia.trend.service.AbstractCommandManager;
import com.syrovia.trend.service.ServiceProvider;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.util.LogUtil;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * CommandWorker
 * 
 * 실제 기능을 수행하는곳
 */
public class CommandWorker extends WorkAdapter
{
	/**
	 * Resolved when the worker is constructed, so ServiceProvider must be ready before any worker
	 * is created.
	 */
	private AbstractCommandManager commandManager = ServiceProvider.getInstance().getCommandManager();

	@Override
	public void Excute()
	{
		// Dispatch looks only at the suffix, so any prefix is ignored and the first matching
		// branch wins; a name matching no suffix runs nothing and leaves the response untouched.
		String fn = DataHandler.getInputData().getFunctionName();

        if (fn.endsWith("FieldName")){
            this.excuteFieldName(this.DataHandler);
            
    	}else if (fn.endsWith("FieldTerm")){
    		this.excuteFieldTerm(this.DataHandler);
    		
    	}else if (fn.endsWith("ReleaseIndexWriter")){
    		this.releaseIndexWriter(this.DataHandler);
    		
    	}else if (fn.endsWith("ReloadDictionary")){
    		this.reloadDictionary(this.DataHandler);
    		
    	}else if (fn.endsWith("ReadDictionary")){
    		this.readDictionary(this.DataHandler);
    		
    	}else if (fn.endsWith("WriteDictionary")){
    		this.writeDictionary(this.DataHandler);
    		
		}else if (fn.endsWith("Scheduler")){
			this.processScheduler(this.DataHandler);
    		
		}else if (fn.endsWith("RebuildAllTrend")){
			this.rebuildAllTrend(this.DataHandler);
    		
		}else if (fn.endsWith("RebuildTrend")){
			this.rebuildTrend(this.DataHandler);
    	}
	}
	
	@Override
	public DataGenerator newDataGenerator(int type)
	{
		 // Only XML is supported; any other type returns null, which callers must handle.
		 if (type == WorkAdapter.XML)
			 return new CommandDataGeneratorXml(new CommandDataSetInput(), new CommandDataSetOutput());
		 else
			 return null;
	}
	
	public void excuteFieldName(WorkDataHandler dataHandler){
        
        CommandDataSetOutput responseData = (CommandDataSetOutput) dataHandler.getOutputData();
        CommandDataSetInput requestData = (CommandDataSetInput) dataHandler.getInputData();
        
        try {
        	// The returned names are merged into the output set, so duplicates appear once.
        	Set<String> resValue = this.commandManager.getFieldName(requestData.getIndexName());
        	responseData.addFieldName(resValue);
            responseData.setReturnFlag(true);
        }
        catch (Exception e) {
            // Any exception, including a null result from the manager (addAll on null throws), is
            // reported as a stack trace with the flag false.
            responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
            responseData.setReturnFlag(false);
        }
	}
	
	public void excuteFieldTerm(WorkDataHandler dataHandler){
        
        CommandDataSetInput requestData = (CommandDataSetInput) dataHandler.getInputData();
        CommandDataSetOutput responseData = (CommandDataSetOutput) dataHandler.getOutputData();
        
        try {
        
        	// Needs both the index and the field name on the request; the returned values merge
        	// into termValue.
        	Set<String> codeList = this.commandManager.getFieldValue(requestData.getIndexName(), requestData.getFieldName());
        	responseData.addTermValue(codeList);
        	
            responseData.setReturnFlag(true);
        }
        catch (Exception e) {
            responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
            responseData.setReturnFlag(false);
        }
	}
	
	public void releaseIndexWriter(WorkDataHandler dataHandler){
        
        CommandDataSetInput requestData = (CommandDataSetInput) dataHandler.getInputData();
        CommandDataSetOutput responseData = (CommandDataSetOutput) dataHandler.getOutputData();
        
        try {
        	
        	// Passes the request's shared release object unchanged; it is null if
        	// setReleaseIndexObject was never called.
        	CommandDataSetInput.iCls_ReleaseIndex releaseIndexObj = requestData.getReleaseIndexObject();

        	this.commandManager.releaseIndexWriter(releaseIndexObj);
        	
            responseData.setReturnFlag(true);
        }
        catch (Exception e) {
            responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
            responseData.setReturnFlag(false);
        }
	}
	
	public void reloadDictionary(WorkDataHandler dataHandler){
        
        CommandDataSetInput requestData = (CommandDataSetInput) dataHandler.getInputData();
        CommandDataSetOutput responseData = (CommandDataSetOutput) dataHandler.getOutputData();
        
        try {

        	String instance = requestData.getReloadDictionaryInstance();
        	String dicName = requestData.getReloadDictionaryName();
        	boolean all = requestData.isReloadDictionaryAll();

        	// A full reload rereads the properties, reloads every dictionary from them and clears
        	// all stopword caches; otherwise only the named dictionary of one instance is reloaded
        	// and only that instance's stopword cache is cleared.
        	if (all){
        		IN2TrendProperties prop = IN2TrendProperties.getInstance();
        		// load() must run before LoadAllDictionary so the dictionaries are read with the
        		// current property values.
        		prop.load();
        		DictionaryManager.LoadAllDictionary(prop);
        		StopwordCache.clearAll();
        		
        		LogUtil.log(LogUtil.INFO, "All Stopword Cache Clear.");
        	}
        	else{
        		DictionaryManager.ReloadDictionary(instance, dicName);
        		StopwordCache.clear(instance);
        		LogUtil.log(LogUtil.INFO, instance + " Stopword Cache Clear.");
        	}

            responseData.setReturnFlag(true);
        }
        catch (Exception e) {
            responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
            responseData.setReturnFlag(false);
        }
	}

	private void readDictionary(WorkDataHandler dataHandler) {
        
        CommandDataSetInput requestData = (CommandDataSetInput) dataHandler.getInputData();
        CommandDataSetOutput responseData = (CommandDataSetOutput) dataHandler.getOutputData();
        
        try {
        	String instance = requestData.getReloadDictionaryInstance();
        	String dicName = requestData.getReloadDictionaryName();
        	
        	// Uses the instance and name stored by setReadDictionary; the instance falls back to
        	// "default" if none was given.
        	String content = DictionaryManager.readDictionary(instance,dicName);
        	responseData.setDicContent(content);
        	
            responseData.setReturnFlag(true);
        }
        catch (Exception e) {
            responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
            responseData.setReturnFlag(false);
        }
	}
	
	private void writeDictionary(WorkDataHandler dataHandler) {
        
        CommandDataSetInput requestData = (CommandDataSetInput) dataHandler.getInputData();
        CommandDataSetOutput responseData = (CommandDataSetOutput) dataHandler.getOutputData();
        
        try {
        	String instance = requestData.getReloadDictionaryInstance();
        	String dicName = requestData.getReloadDictionaryName();
        	String dicConent = requestData.getDicContent();
        	
        	// The content comes from setWriteDictionary; the response carries only the return
        	// flag.
        	DictionaryManager.writeDictionary(instance, dicName, dicConent);
        	
            responseData.setReturnFlag(true);
        }
        catch (Exception e) {
            responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
            responseData.setReturnFlag(false);
        }
	}

	public void processScheduler(WorkDataHandler dataHandler)
	{
        CommandDataSetInput requestData = (CommandDataSetInput) dataHandler.getInputData();
        CommandDataSetOutput responseData = (CommandDataSetOutput) dataHandler.getOutputData();
        
        // Read outside the try block; a null command type matches no branch, so the return flag is
        // left unset.
        CommandType commandType = requestData.getCommandType();
        
        try
        {
        	if(commandType == CommandType.SET_RUNNING_SCHEDULER)
        	{
        		boolean runScheduler = requestData.getRunningScheduler();
        		// The flag is set true once the manager accepts the new state, whichever state was
        		// requested.
        		ScheduleAnalysisManager.getInstance().setRunningScheduler(runScheduler);
        		responseData.setReturnFlag(true);
        	}
        	else if(commandType == CommandType.BUILD_IMMEDIATE)
        	{
        		// Here the flag carries the scheduler's own answer rather than plain success; for
        		// STATE_SCHEDULER it is true only while a task is running.
        		boolean result = ScheduleAnalysisManager.getInstance().buildImmediate();
        		responseData.setReturnFlag(result);
        	}
        	else if(commandType == CommandType.STATE_SCHEDULER)
        	{
        		boolean result = ScheduleAnalysisManager.getInstance().isRunningTask();
        		responseData.setReturnFlag(result);
        	}
        }
        catch (Exception e)
        {
            responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
            responseData.setReturnFlag(false);
		}
	}
	
	/**
	 * Only a failure sets the flag; on success the return flag is left untouched.
	 */
	public void rebuildAllTrend(WorkDataHandler dataHandler)
	{
        CommandDataSetOutput responseData = (CommandDataSetOutput) dataHandler.getOutputData();
        
        try
        {
        	commandManager.rebuildAllTrend();
        }
        catch (Exception e)
        {
            responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
            responseData.setReturnFlag(false);
		}
	}
	
	private void rebuildTrend(WorkDataHandler dataHandler)
	{
        CommandDataSetInput requestData = (CommandDataSetInput) dataHandler.getInputData();
        List<Date> targetDate = requestData.getTargetDate();
        String indexName = requestData.getIndexName();
        
        // With dates, one task per date is queued on the schedule manager for the index, and an
        // empty list queues nothing; without dates, the rebuild goes to the command manager.
        // Exceptions are not caught here and no response flag is set.
        if(targetDate != null)
        {
        	ScheduleAnalysisManager manager = ScheduleAnalysisManager.getInstance();
        	for(Date d : targetDate)
        	{
        		manager.addTask(d, indexName);
			}
        }
        else
        {
        	commandManager.addRebuildTask(indexName);
        }
	}
}
