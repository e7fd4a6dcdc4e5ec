/*
 * Carries the release-index-writer command, which names an index and gives a flag for closing its
 * writer. The request travels as INDEXNAME and CLOSEWRITER elements built from the data set's
 * release-index object. The reply uses the generator's default return format.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;

import java.io.StringReader;

import org.jdom.Element;

public class ReleaseIndexWriterDisposal extends CommandDisposal {

	public ReleaseIndexWriterDisposal(){
	}

	@Override
	public void serverParse(String xmlString,CommandDataSetInput requestData) throws Exception {
		requestData.setFunctionName("TrendCommand_ReleaseIndexWriter");
		Element rootNode = builder.build(new StringReader(xmlString)).getRootElement();
		String IndexName = rootNode.getChildText("INDEXNAME");
		String tStr = rootNode.getChildText("CLOSEWRITER");
		boolean bClose;
		// A missing CLOSEWRITER means false. Otherwise parseBoolean returns true only for a
		// case-insensitive match of true, so a value like yes also gives false.
		if(tStr == null) bClose = false;
		else bClose = Boolean.parseBoolean(tStr);
		requestData.setReleaseIndexObject(IndexName, bClose);
	}

	@Override
	public String clientBuild(CommandDataSetInput data) {
		// The release-index object must be set on the input beforehand, since its getters are
		// called directly.
		CommandDataSetInput.iCls_ReleaseIndex Obj = data.getReleaseIndexObject();
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<API>\n");
		xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
		xmlString.append("<VERSION>1.0</VERSION>\n");
		xmlString.append("<FUNCTION>TrendCommandReleaseIndexWriter</FUNCTION>\n");
		xmlString.append("<INDEXNAME>"+Obj.getIndexName()+"</INDEXNAME>");
		xmlString.append("<CLOSEWRITER>"+Obj.getbClose()+"</CLOSEWRITER>");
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
