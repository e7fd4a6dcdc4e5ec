/*
 * Carries the reload-dictionary command: the request names a dictionary and its instance and adds
 * an ALL_RELOAD flag. The reply uses the generator's default return format.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;

import java.io.StringReader;

import org.jdom.Element;

public class ReloadDictionaryDisposal extends CommandDisposal {

	@Override
	public void serverParse(String xmlString, CommandDataSetInput requestData) throws Exception {
		requestData.setFunctionName("TrendCommand_ReloadDictionary");
		Element rootNode = builder.build(new StringReader(xmlString)).getRootElement();
		String dicName = rootNode.getChildText("DICNAME");
		// DICNAME must be present because getChild is dereferenced; a missing INSTANCE attribute
		// yields null.
		String instance = rootNode.getChild("DICNAME").getAttributeValue("INSTANCE");
		// A missing or non-true ALL_RELOAD gives false, since parseBoolean returns true only for a
		// case-insensitive true.
		Boolean allReload = Boolean.parseBoolean(rootNode.getChildText("ALL_RELOAD"));
		requestData.setReloadDictionary(instance, dicName,allReload);
	}

	@Override
	public String clientBuild(CommandDataSetInput data) {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<FUNCTION>TrendCommandReloadDictionary</FUNCTION>\n");
		xmlString.append("<ALL_RELOAD>"+data.isReloadDictionaryAll()+"</ALL_RELOAD>");
		// Uses the same DICNAME layout as the read-dictionary request: instance as the attribute,
		// name as the text.
		xmlString.append("<DICNAME INSTANCE=\""+data.getReloadDictionaryInstance()+"\">"+data.getReloadDictionaryName()+"</DICNAME>");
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
