/*
 * Carries the scheduler command: the request gives a CommandType and a running flag, and the reply
 * uses the generator's default return format.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;
import com.syrovia.trend.work.command.CommandType;

import java.io.StringReader;

import org.jdom.Element;

public class RunningSchedulerDisposal extends CommandDisposal {

	@Override
	public void serverParse(String xmlString, CommandDataSetInput requestData) throws Exception {
		requestData.setFunctionName("TrendCommand_Scheduler");
		Element rootNode = builder.build(new StringReader(xmlString)).getRootElement();
		// COMMAND_TYPE must hold an exact CommandType constant name, as clientBuild writes it with
		// name(). Any other text throws IllegalArgumentException, and a missing element throws
		// NullPointerException from valueOf.
		CommandType type = CommandType.valueOf(rootNode.getChildText("COMMAND_TYPE"));
		// RUNNING is false when it is absent or is not a case-insensitive true.
		boolean isRunning = Boolean.parseBoolean(rootNode.getChildText("RUNNING"));
		requestData.setCommandType(type);
		requestData.setRunningScheduler(isRunning);
	}

	@Override
	public String clientBuild(CommandDataSetInput data) throws Exception {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<FUNCTION>TrendCommandScheduler</FUNCTION>\n");
		// getCommandType must not be null here, or name() throws.
		xmlString.append("<COMMAND_TYPE>"+data.getCommandType().name()+"</COMMAND_TYPE>");
		xmlString.append("<RUNNING>"+data.getRunningScheduler()+"</RUNNING>");
		xmlString.append("</API>\n");
		return xmlString.toString();
	}
	@Override
	public String serverBuild(CommandDataSetOutput data) throws Exception {
		return this.xmlDataGenerator.buildDefaultReturn();
	}

	@Override
	public void clientParse(String xmlString, CommandDataSetOutput responseData) throws Exception {
		this.xmlDataGenerator.parseDefaultReturn(xmlString);
	}


}
