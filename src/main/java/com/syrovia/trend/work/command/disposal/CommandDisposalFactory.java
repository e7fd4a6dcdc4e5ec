/*
 * Picks the CommandDisposal subclass for a command by checking which known suffix the node name
 * ends with, trying the suffixes in a fixed order. It hands the chosen instance the XML data
 * generator. Only the generator is set here, so callers still have to supply the SAXBuilder before
 * any parsing.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.trend.work.command.CommandDataGeneratorXml;
import com.syrovia.util.LogUtil;

public class CommandDisposalFactory {
	public CommandDisposalFactory(){
	}
	/**
	 * Matching uses endsWith, so a node name such as TrendCommandFieldName selects
	 * FieldNameCommandDisposal. A null nodeName throws NullPointerException on the first check.
	 */
	public CommandDisposal getCommandDisposal(String nodeName, CommandDataGeneratorXml xmlDataGenerator){
		CommandDisposal rtnValue = null;
		if(nodeName.endsWith(COMMAND_FIELD_NAME)){
			rtnValue = new FieldNameCommandDisposal();
		}else if(nodeName.endsWith(COMMAND_FIELD_TERM)){
			rtnValue = new FieldTermCommandDisposal();
		}else if(nodeName.endsWith(RELEASE_INDEX_WRITER)){
			rtnValue = new ReleaseIndexWriterDisposal();
		}else if(nodeName.endsWith(RELOAD_DICTIONARY)){
			rtnValue = new ReloadDictionaryDisposal();
		}else if(nodeName.endsWith(SCHEDULER)){
			rtnValue = new RunningSchedulerDisposal();
		}else if(nodeName.endsWith(REBUILD_ALL_TREND)){
			rtnValue = new ReBuildAllTrendDisposal();
		}else if(nodeName.endsWith(REBUILD_TREND)){
			rtnValue = new ReBuildTrendDisposal();
		}else if(nodeName.endsWith(READ_DICTIONARY)){
			rtnValue = new ReadDictionaryDisposal();
		}else if(nodeName.endsWith(WRITE_DICTIONARY)){
			rtnValue = new WriteDictionaryDisposal();
		}else{
			LogUtil.log(LogUtil.WARN, "\""+nodeName+"\" command not found. ");
			return null;
		}
		rtnValue.setXmlDataGenerator(xmlDataGenerator);
		return rtnValue;
	}
	public static final String COMMAND_FIELD_NAME = "FieldName";
	public static final String COMMAND_FIELD_TERM = "FieldTerm";
	public static final String RELEASE_INDEX_WRITER = "ReleaseIndexWriter";
	public static final String RELOAD_DICTIONARY   = "ReloadDictionary";
	public static final String READ_DICTIONARY     = "ReadDictionary";
	public static final String WRITE_DICTIONARY    = "WriteDictionary";

	public static final String SCHEDULER = "Scheduler";
	
	public static final String REBUILD_ALL_TREND = "RebuildAllTrend";
	public static final String REBUILD_TREND  = "RebuildTrend";
}
