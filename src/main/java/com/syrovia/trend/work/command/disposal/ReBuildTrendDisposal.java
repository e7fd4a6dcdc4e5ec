/*
 * Carries the rebuild-trend command for one index, optionally limited to a list of target dates
 * sent as epoch milliseconds. The request round-trips through clientBuild and serverParse, while
 * the reply uses the generator's default return format.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

public class ReBuildTrendDisposal extends CommandDisposal {

	@Override
	public void serverParse(String xmlString, CommandDataSetInput requestData) throws Exception {
		requestData.setFunctionName("TrendCommand_RebuildTrend");
		Element rootNode = builder.build(new StringReader(xmlString)).getRootElement();
		String indexName = rootNode.getChildText("INDEXNAME");
		requestData.setIndexName(indexName);
		Element dateNode = rootNode.getChild("TARGET_DATE");
		// Without TARGET_DATE the method returns before setTargetDate, leaving the target dates as
		// they were; an empty TARGET_DATE instead sets an empty list.
		if(dateNode == null) return;
		List<Date> targetDate = new ArrayList<Date>();
		List<Element> nodeList = dateNode.getChildren("DATE");
		for(Element e : nodeList){
			// Each DATE text must parse as a long, or NumberFormatException propagates; for
			// example 86400000 becomes the instant one day after the epoch.
			Date d = new Date(Long.parseLong(e.getText()));
			targetDate.add(d);
		}
		requestData.setTargetDate(targetDate);
	}

	@Override
	public String clientBuild(CommandDataSetInput data) {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<FUNCTION>TrendCommandRebuildTrend</FUNCTION>\n");
		xmlString.append("<INDEXNAME>"+data.getIndexName()+"</INDEXNAME>");
		// A null date list leaves TARGET_DATE out entirely, which serverParse handles by returning
		// early.
		if(data.getTargetDate() != null){
			xmlString.append("<TARGET_DATE>");
			for(Date d : data.getTargetDate()){
				xmlString.append("<DATE>"+d.getTime()+"</DATE>");
			}
			xmlString.append("</TARGET_DATE>");
		}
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
