/*
 * Builds and reads the XML request that asks for a dictionary to be written. The client side packs
 * the dictionary content, name and instance into an API message, and the server side reads those
 * three values back into the request data set. Replies in both directions use the default return
 * format, so clientParse and serverBuild only delegate to the inherited xmlDataGenerator.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;

import java.io.StringReader;

import org.jdom.Element;

public class WriteDictionaryDisposal extends CommandDisposal {

    public String clientBuild(CommandDataSetInput input) throws Exception {
        StringBuffer xmlString = new StringBuffer();
        xmlString.append("<API>\n");
        xmlString.append("<DESCRIPTION>[IN2] TREND SEARCH API</DESCRIPTION>\n");
        xmlString.append("<VERSION>1.0</VERSION>\n");
        xmlString.append("<FUNCTION>TrendCommandWriteDictionary</FUNCTION>\n");
        // Only the dictionary content goes through spCharEncode; the instance and name on the next
        // line are written as given.
        xmlString.append("<VALUE>" + XmlDataGenerator.spCharEncode(input.getDicContent()) + "</VALUE>");
        xmlString.append("<DICNAME INSTANCE=\"" + input.getReloadDictionaryInstance() + "\">" + input.getReloadDictionaryName() + "</DICNAME>");
        xmlString.append("</API>\n");
        return xmlString.toString();
    }

    public void clientParse(String xmlString, CommandDataSetOutput responseData) throws Exception {
        xmlDataGenerator.parseDefaultReturn(xmlString);
    }

    public String serverBuild(CommandDataSetOutput output) throws Exception {
        return xmlDataGenerator.buildDefaultReturn();
    }

    public void serverParse(String xmlString, CommandDataSetInput requestData) throws Exception {
        requestData.setFunctionName("TrendCommand_WriteDictionary");
        // serverParse expects the DICNAME element that clientBuild always writes, because its
        // INSTANCE attribute is read straight from getChild.
        Element root = builder.build(new StringReader(xmlString)).getRootElement();
        String dicName = root.getChildText("DICNAME");
        String instance = root.getChild("DICNAME").getAttributeValue("INSTANCE");
        String dicContent = root.getChildText("VALUE");
        requestData.setWriteDictionary(instance, dicName, dicContent);
    }
}
