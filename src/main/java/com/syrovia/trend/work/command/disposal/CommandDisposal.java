/*
 * Defines one command's wire format as four steps. The client builds a request XML that the server
 * parses into a CommandDataSetInput. The server then builds a response XML from a
 * CommandDataSetOutput that the client parses back.
 */
package com.syrovia.trend.work.command.disposal;

import com.syrovia.trend.work.command.CommandDataGeneratorXml;
import com.syrovia.trend.work.command.CommandDataSetInput;
import com.syrovia.trend.work.command.CommandDataSetOutput;

import org.jdom.input.SAXBuilder;

public abstract class CommandDisposal {
	protected SAXBuilder builder;
	protected CommandDataGeneratorXml xmlDataGenerator;
	/**
	 * Must be called before serverParse or clientParse, because subclasses parse through this
	 * builder directly.
	 */
	public void setXmlBuilder(SAXBuilder builder){
		this.builder = builder;
	}
	public void setXmlDataGenerator(CommandDataGeneratorXml xmlDataGenerator){
		this.xmlDataGenerator = xmlDataGenerator;
	}
	
	public abstract void serverParse(String xmlString , CommandDataSetInput requestData) throws Exception;
	public abstract String    clientBuild(CommandDataSetInput input) throws Exception;
	
	public abstract String    serverBuild(CommandDataSetOutput output) throws Exception;
	public abstract void    clientParse(String xmlString ,CommandDataSetOutput dataSetOutput ) throws Exception;
}
