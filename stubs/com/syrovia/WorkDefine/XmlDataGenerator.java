/*
 * Stand-in for the request framework's XML codec base, which is not available here. It holds the
 * parser and buffer the generators use, and the default answer: RESULT, ERRORCODE, ERROR_MESSAGE.
 */
package com.syrovia.WorkDefine;

import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public abstract class XmlDataGenerator extends DataGenerator {
	protected SAXBuilder builder = new SAXBuilder();
	protected StringBuffer xmlString = new StringBuffer();

	public XmlDataGenerator(WorkDataSet InputData, WorkDataSet OutputData) {
		super(InputData, OutputData);
	}

	public String buildDefaultReturn() {
		return buildDefaultReturn(OutputData);
	}

	static String buildDefaultReturn(WorkDataSet data) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<API_RESULT>\n<VERSION>1.0</VERSION>\n"
				+ "<RESULT>" + data.getReturnFlag() + "</RESULT>\n"
				+ "<ERRORCODE>" + spCharEncode(data.getErrorCode()) + "</ERRORCODE>\n"
				+ "<ERROR_MESSAGE>" + spCharEncode(data.getErrorMessage()) + "</ERROR_MESSAGE>\n"
				+ "</API_RESULT>";
	}

	public void parseDefaultReturn(String xml) throws Exception {
		Element root = builder.build(new StringReader(xml)).getRootElement();
		OutputData.setReturnFlag(Boolean.parseBoolean(root.getChildTextTrim("RESULT")));
		OutputData.setErrorCode(root.getChildText("ERRORCODE"));
		OutputData.setErrorMessage(root.getChildText("ERROR_MESSAGE"));
	}

	/** Escapes the XML special characters; null gives "". */
	public static String spCharEncode(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
