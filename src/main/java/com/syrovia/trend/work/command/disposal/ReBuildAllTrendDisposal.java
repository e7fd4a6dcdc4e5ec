/*
 * Carries the rebuild-all-trend command, which takes no arguments: the request holds only the
 * function tag, and the reply uses the generator's default return format.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;

public class ReBuildAllTrendDisposal extends CommandDisposal {

	@Override
	public void serverParse(String xmlString, CommandDataSetInput requestData) throws Exception {
		requestData.setFunctionName("TrendCommand_RebuildAllTrend");
	}

	@Override
	public String clientBuild(CommandDataSetInput data) throws Exception {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<FUNCTION>TrendCommandRebuildAllTrend</FUNCTION>\n");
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
