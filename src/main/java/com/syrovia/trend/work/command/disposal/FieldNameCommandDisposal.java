/*
 * Carries the field-name listing command: the request names an index, and the response lists field
 * names as VALUE elements under RETURN. The client and server sides mirror each other's element
 * names, so renaming a tag on one side must be matched on the other.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;

import java.io.StringReader;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class FieldNameCommandDisposal extends CommandDisposal {

	@Override
	public void serverParse(String xmlString, CommandDataSetInput requestData) throws Exception {
		requestData.setFunctionName("TrendCommand_FieldName");
		Element rootNode = builder.build(new StringReader(xmlString)).getRootElement();
		String indexName = rootNode.getChildText("INDEXNAME");
		requestData.setIndexName(indexName);
	}

	@Override
	public String clientBuild(CommandDataSetInput data) {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<FUNCTION>TrendCommandFieldName</FUNCTION>\n");
		xmlString.append("<INDEXNAME>"+data.getIndexName()+"</INDEXNAME>");
		xmlString.append("</API>\n");
		return xmlString.toString();
	}
	@Override
	public String serverBuild(CommandDataSetOutput data) {
		Set<String> fieldNames = data.getFieldName();
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API_RESULT>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<RESULT>true</RESULT>\n");
		xmlString.append("<RETURN>\n");
		for(String v : fieldNames){
			xmlString.append("<VALUE>"+v+"</VALUE>\n");
		}
		xmlString.append("</RETURN>\n");
		xmlString.append("<ERROR_MESSAGE></ERROR_MESSAGE>\n");
		xmlString.append("<ERRORCODE></ERRORCODE>\n");
		xmlString.append("</API_RESULT>\n");
		return xmlString.toString();
	}

	@Override
	public void clientParse(String xmlString, CommandDataSetOutput responseData) throws Exception {
		Element node = builder.build(new StringReader(xmlString)).getRootElement();
		Element subNode = node.getChild("RETURN");
		List<Element> nodeList = subNode.getChildren("VALUE");
		for(Element cand : nodeList){
			String term = cand.getText();
			responseData.addFieldName(term);
		}
		responseData.setErrorCode(node.getChildText("ERRORCODE"));
		responseData.setErrorMessage(node.getChildText("ERROR_MESSAGE"));
	}

}
