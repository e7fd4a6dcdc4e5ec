/*
 * Carries the parameters of one command request: target index and field, an index-writer release
 * target, dictionary instance, name and content, a scheduler flag, rebuild dates and a
 * CommandType. Each command reads only the fields it needs. The reload, read and write dictionary
 * setters all write the same instance and name fields.
 */
package com.syrovia.trend.work.command;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.Date;
import java.util.List;

/**
 * CommandDataSetInput
 *
 * 외부에서 요청한 Data를 담고있는 곳
 */
public class CommandDataSetInput extends WorkDataSet
{
	private static final long serialVersionUID = -5451696224422814522L;
	
	private String indexName;
	private String fieldName;
	
	private iCls_ReleaseIndex releaseIndexObj = null;
	private String reloadDictionaryName = null;
	/**
	 * Defaults to "default"; every dictionary setter keeps the current value when passed a null
	 * instance.
	 */
	private String reloadDictionaryInstance = "default";
	/**
	 * Starts true, so a SET_RUNNING_SCHEDULER request that never calls setRunningScheduler asks
	 * for the scheduler to run.
	 */
	private boolean RunningScheduler = true;
	private boolean dicAllReload = false;
	private List<Date> targetDate;
	private CommandType commandType;
	private String dicContent;
	
	/**
	 * Pairs an index name with a close flag for releaseIndexWriter; because it is a non-static
	 * inner class, each instance belongs to an enclosing CommandDataSetInput.
	 */
	public final class iCls_ReleaseIndex
	{
		String IndexName;
		boolean bClose;

		public iCls_ReleaseIndex()
		{
		}

		public iCls_ReleaseIndex (String IndexName, boolean bClose)
		{
			this.IndexName = IndexName;
			this.bClose = bClose;
		}

		public String getIndexName(){
			return IndexName;
		}
		
		public void setIndexName(String IndexName){
			this.IndexName = IndexName;
		}

		public boolean getbClose(){
			return bClose;
		}

		public void setbClose(boolean bClose)
		{
			this.bClose = bClose;
		}
	}

	public CommandDataSetInput()
	{
		
	}

	/**
	 * Holds no resources, so closing does nothing.
	 */
	@Override
	public void close() {
	}

	/**
	 * @return the indexName
	 */
	public String getIndexName()
	{
		return indexName;
	}

	/**
	 * @param indexName the indexName to set
	 */
	public void setIndexName(String indexName)
	{
		this.indexName = indexName;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName()
	{
		return fieldName;
	}
	
	public List<Date> getTargetDate()
	{
		return targetDate;
	}
	
	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}
	
	/**
	 * @return the release index object
	 */
	public iCls_ReleaseIndex getReleaseIndexObject()
	{
		return this.releaseIndexObj;
	}

	/**
	 * @param releaseIndexName the releaseIndexName to set
	 */
	public void setReleaseIndexObject(String releaseIndexName, boolean bClose)
	{
		// Created on first use and reused afterwards, so repeated calls overwrite the same object,
		// and anyone already holding it from getReleaseIndexObject sees the new values.
		if (this.releaseIndexObj == null){
			this.releaseIndexObj = new iCls_ReleaseIndex();
		}
		releaseIndexObj.setIndexName(releaseIndexName);
		releaseIndexObj.setbClose(bClose);
	}
	
	/**
	 * A null Instance keeps the current instance; allReload is unboxed on assignment, so passing
	 * null throws NullPointerException.
	 */
	public void setReloadDictionary(String Instance, String dicName, Boolean allReload){
		
		if (Instance != null){
			this.reloadDictionaryInstance = Instance;
		}
		this.reloadDictionaryName = dicName;
		this.dicAllReload = allReload;
	}

	public void setReadDictionary(String instance, String dicName) {
		
		if (instance != null){
			this.reloadDictionaryInstance = instance;
		}
		this.reloadDictionaryName = dicName;
		
	}
	
	/**
	 * Writes the same instance and name fields as the reload and read setters, plus the content to
	 * be written.
	 */
	public void setWriteDictionary(String instance, String dicName, String dicContent){
		
		if (instance != null){
			this.reloadDictionaryInstance = instance;
		}
		this.reloadDictionaryName = dicName;
		this.dicContent = dicContent;
	}
	
	public String getReloadDictionaryName(){
		return this.reloadDictionaryName;
	}
	
	public String getReloadDictionaryInstance(){
		return this.reloadDictionaryInstance;
	}
	
	public String getDicContent(){
		return this.dicContent;
	}
	
	public void setRunningScheduler(boolean RunningScheduler){
		this.RunningScheduler = RunningScheduler;
	}
	
	public boolean getRunningScheduler(){
		return this.RunningScheduler;
	}
	
	public boolean isReloadDictionaryAll(){
		return this.dicAllReload;
	}
	
	public void setDicAllReload(boolean dicAllReload){
		this.dicAllReload = dicAllReload;
	}
	
	/**
	 * @param targetDate the targetDate to set
	 */
	public void setTargetDate(List<Date> targetDate)
	{
		this.targetDate = targetDate;
	}
	
	public CommandType getCommandType()
	{
		return commandType;
	}
	
	public void setCommandType(CommandType commandType)
	{
		this.commandType = commandType;
	}
}
