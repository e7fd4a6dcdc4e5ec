/*
 * Connects the XML transport to per-function handlers. Each of the four build and parse entry
 * points asks the factory for a CommandDisposal matching the request's function name, gives it the
 * inherited XML builder, and delegates to it. Client calls build from the request and parse into
 * the response. Server calls parse into the request and build from the response.
 */
package com.syrovia.trend.work.command;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.trend.work.command.disposal.CommandDisposal;
import com.syrovia.trend.work.command.disposal.CommandDisposalFactory;

/**
 * XMLDataGenerator
 *
 * XML I/O 구성하는 곳
 */
public class CommandDataGeneratorXml extends XmlDataGenerator {

    private CommandDataSetInput requestData = null;
    private CommandDataSetOutput responseData = null;
    private CommandDisposal disposal;
    private CommandDisposalFactory factory = new CommandDisposalFactory();

    public CommandDataGeneratorXml(WorkDataSet inputData, WorkDataSet outputData)  //constructor
    {
        super(inputData, outputData);

        // These casts fix the data set types, so any other WorkDataSet passed in fails here with
        // ClassCastException.
        requestData 	= (CommandDataSetInput) inputData;
        responseData 	= (CommandDataSetOutput) outputData;
    }

    public String client_build() throws Exception {

        // The request's function name must already be set, since it selects the disposal; a fresh
        // disposal is fetched on every call.
        disposal = factory.getCommandDisposal(requestData.getFunctionName(), this);
        disposal.setXmlBuilder(this.builder);

        return disposal.clientBuild(requestData);
    }

    public void client_parse(String xmlString) throws Exception {

        disposal = factory.getCommandDisposal(requestData.getFunctionName(), this);
        disposal.setXmlBuilder(this.builder);

        disposal.clientParse(xmlString, responseData);
    }

    public String server_build() throws Exception {

        disposal = factory.getCommandDisposal(requestData.getFunctionName(), this);
        disposal.setXmlBuilder(this.builder);

        return disposal.serverBuild(responseData);
    }

    public void server_parse(String xmlString) throws Exception {

        disposal = factory.getCommandDisposal(requestData.getFunctionName(), this);
        disposal.setXmlBuilder(this.builder);

        disposal.serverParse(xmlString, requestData);
    }
}
