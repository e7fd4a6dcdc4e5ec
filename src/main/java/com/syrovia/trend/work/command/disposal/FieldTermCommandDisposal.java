/*
 * Carries the field-term listing command: the request names an index and a field, and the response
 * returns term values as VALUE elements. It mirrors the field-name command, except that the server
 * passes terms through XmlDataGenerator.spCharEncode and the client stores them with addTermValue.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;

import java.io.StringReader;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class FieldTermCommandDisposal extends CommandDisposal {

	@Override
	public void serverParse(String xmlString, CommandDataSetInput requestData) throws Exception {
		requestData.setFunctionName("TrendCommand_FieldTerm");
		Element rootNode = builder.build(new StringReader(xmlString)).getRootElement();
		String indexName = rootNode.getChildText("INDEXNAME");
		requestData.setIndexName(indexName);
		String field = rootNode.getChildText("FIELD");
		requestData.setFieldName(field);
	}

	@Override
	public String clientBuild(CommandDataSetInput data) {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<FUNCTION>TrendCommandFieldTerm</FUNCTION>\n");
		xmlString.append("<INDEXNAME>"+data.getIndexName()+"</INDEXNAME>");
		xmlString.append("<FIELD>"+data.getFieldName()+"</FIELD>\n");
		xmlString.append("</API>\n");
		return xmlString.toString();
	}
	@Override
	public String serverBuild(CommandDataSetOutput data) {
		Set<String> termValue = data.getTermValue();
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API_RESULT>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<RESULT>true</RESULT>\n");
		xmlString.append("<RETURN>\n");
		for(String v : termValue){
			xmlString.append("<VALUE>"+XmlDataGenerator.spCharEncode(v)+"</VALUE>\n");
		}
		xmlString.append("</RETURN>\n");
		xmlString.append("<ERROR_MESSAGE></ERROR_MESSAGE>\n");
		xmlString.append("<ERRORCODE></ERRORCODE>\n");
		xmlString.append("</API_RESULT>\n");
		return xmlString.toString();
	}

	@Override
	public void clientParse(String xmlString,CommandDataSetOutput responseData) throws Exception {
		Element node = builder.build(new StringReader(xmlString)).getRootElement();
		Element subNode = node.getChild("RETURN");
		List<Element> nodeList = subNode.getChildren("VALUE");
		for(Element cand : nodeList){
			String term = cand.getText();
			responseData.addTermValue(term);
		}
		responseData.setErrorCode(node.getChildText("ERRORCODE"));
		responseData.setErrorMessage(node.getChildText("ERROR_MESSAGE"));
	}

}
