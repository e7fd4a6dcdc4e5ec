/*
 * Carries the read-dictionary command: the request names a dictionary and its instance, and the
 * server replies with the dictionary content as a single VALUE. Unlike the default-reply commands,
 * this reply carries the actual result flag, error code and error message from the output data
 * set.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;

import java.io.StringReader;

import org.jdom.Element;

public class ReadDictionaryDisposal extends CommandDisposal {
	@Override
	public void serverParse(String xmlString, CommandDataSetInput requestData) throws Exception {
		requestData.setFunctionName("TrendCommand_ReadDictionary");
		Element rootNode = builder.build(new StringReader(xmlString)).getRootElement();
		String dicName = rootNode.getChildText("DICNAME");
		// DICNAME must exist, since getChild is dereferenced to read the INSTANCE attribute; a
		// missing attribute yields null.
		String instance = rootNode.getChild("DICNAME").getAttributeValue("INSTANCE");
		requestData.setReadDictionary(instance, dicName);
	}

	@Override
	public String clientBuild(CommandDataSetInput data) {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<FUNCTION>TrendCommandReadDictionary</FUNCTION>\n");
		// The instance goes in the INSTANCE attribute and the name in the element text, the two
		// places serverParse reads them from; both values come from the reload-dictionary getters.
		xmlString.append("<DICNAME INSTANCE=\""+data.getReloadDictionaryInstance()+"\">"+data.getReloadDictionaryName()+"</DICNAME>");
		xmlString.append("</API>\n");
		return xmlString.toString();
	}
	@Override
	public String serverBuild(CommandDataSetOutput data) throws Exception {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API_RESULT>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<RESULT>"+data.getReturnFlag()+"</RESULT>\n");
		xmlString.append("<RETURN>\n");
		// The content and error message pass through spCharEncode, while the result flag and error
		// code are written as their string forms.
		xmlString.append("<VALUE>"+XmlDataGenerator.spCharEncode(data.getDicContent())+"</VALUE>\n");
		xmlString.append("</RETURN>\n");
		xmlString.append("<ERROR_MESSAGE>"+XmlDataGenerator.spCharEncode(data.getErrorMessage())+"</ERROR_MESSAGE>\n");
		xmlString.append("<ERRORCODE>"+data.getErrorCode()+"</ERRORCODE>\n");
		xmlString.append("</API_RESULT>\n");
		return xmlString.toString();
	}

	@Override
	public void clientParse(String xmlString, CommandDataSetOutput responseData) throws Exception {
		Element node = builder.build(new StringReader(xmlString)).getRootElement();
		// RETURN must be present, and only its first VALUE child is read.
		Element subNode = node.getChild("RETURN");
		String value = subNode.getChildText("VALUE");
		responseData.setDicContent(value);
		responseData.setErrorCode(node.getChildText("ERRORCODE"));
		responseData.setErrorMessage(node.getChildText("ERROR_MESSAGE"));
	}

}
