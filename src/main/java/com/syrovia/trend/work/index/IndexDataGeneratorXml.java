/*
 * Converts an index request between the data set and an XML message. client_build serializes the
 * IndexDataSetInput passed to the constructor. server_parse reads such a message back and records
 * it on that same input as an add, update or delete. Replies use the default return format, so
 * client_parse and server_build only delegate.
 */
package com.syrovia.trend.work.index;

import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.WorkDefine.XmlDataGenerator;
import com.syrovia.tms3.languageanalyzer.RawStream;

import java.io.StringReader;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class IndexDataGeneratorXml extends XmlDataGenerator {
    /**
     * Same object as the input WorkDataSet given to the superclass, cast once in the constructor
     * so the index-specific getters and setters can be used in both directions.
     */
    private IndexDataSetInput requestData = null;

    public IndexDataGeneratorXml(WorkDataSet InputData, WorkDataSet OutputData) {
        super(InputData, OutputData);

        requestData = (IndexDataSetInput) InputData;

    }

    @Override
    public String client_build() throws Exception {
        // xmlString is reused across calls, so it is cleared before each build.
        xmlString.setLength(0);
        xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xmlString.append("<API>");
        xmlString.append("<DESCRIPTION>[IN2] TREND INDEX API</DESCRIPTION>\n");
        xmlString.append("<VERSION>1.0</VERSION>\n");
        xmlString.append("<FUNCTION>");
        xmlString.append(requestData.getFunctionName());
        xmlString.append("</FUNCTION>");

        xmlString.append("<CLOSEWRITER>");
        xmlString.append(requestData.getCloseAtOnce());
        xmlString.append("</CLOSEWRITER>");

        xmlString.append("<LANGUAGE>");
        xmlString.append(requestData.getLanguage()); // 언어
        xmlString.append("</LANGUAGE>");

        // 다큐먼트 정보 - 필수
        xmlString.append("<DOCUMENT>");

        xmlString.append("<ACTION>");
        xmlString.append(requestData.getAction()); // 액션타입
        xmlString.append("</ACTION>");

        // key - 섹션 필수
        xmlString.append("<KEY NAME=\"" + requestData.getKeyField() + "\">"); // 키 필드
        xmlString.append(requestData.getKeyValue());
        xmlString.append("</KEY>");

        xmlString.append("<INDEXNAME>");
        xmlString.append(requestData.getIndexName()); // 색인 Config 이름
        xmlString.append("</INDEXNAME>");

        // 날자값 - 필수
        xmlString.append("<DATE>");
        // Time travels as epoch milliseconds, and server_parse turns the text back into a Date: a
        // Time of 1500 is written as 1500 and rebuilt as new Date(1500).
        xmlString.append(Long.toString(requestData.getTime()));
        xmlString.append("</DATE>");

        // 컨텐츠 내용
        xmlString.append("<CONTENT  RAWSTREAM=\"" + requestData.getisRawStream() + "\"><![CDATA[");
        xmlString.append(requestData.getContents());
        xmlString.append("]]></CONTENT>");

        // Code List
        HashMap<String, String> CodeList = requestData.getCodeList();
        // CODELIST is left out when the map is null or empty; server_parse then yields an empty
        // map rather than null.
        if ((CodeList != null) && (CodeList.size() > 0)) {
            xmlString.append("<CODELIST>");
            Set<HashMap.Entry<String, String>> entry = CodeList.entrySet();
            Iterator<HashMap.Entry<String, String>> iter = entry.iterator();
            HashMap.Entry<String, String> ent = null;

            while (iter.hasNext()) {
                ent = iter.next();
                // Each code entry reuses the KEY element name with a NAME attribute, and
                // server_parse reads every child of CODELIST in this form.
                xmlString.append("<KEY NAME=\"" + ent.getKey() + "\"><![CDATA[");
                xmlString.append(ent.getValue());
                xmlString.append("]]></KEY>");
            }
            xmlString.append(requestData.getIndexName());
            xmlString.append("</CODELIST>");
        }

        xmlString.append("</DOCUMENT>");
        xmlString.append("</API>");

        return xmlString.toString();
    }

    @Override
    public void client_parse(String xml) throws Exception {
        // 에러 정보 셋
        parseDefaultReturn(xml);
    }

    @Override
    public String server_build() throws Exception {
        return buildDefaultReturn();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void server_parse(String xml) throws Exception {

        Document document = null;
        Element root = null;
        Element elem = null;
        Element e = null;

        String tStr = null;
        String KeyField = null;
        String KeyValue = null;
        String IndexName = null;
        List list = null;
        String k = null;
        String v = null;

        // Defaults used when an element is absent: action I, language KOR, no writer close, plain
        // content and time 0.
        String Action = "I";
        String Language = "KOR";
        boolean CloseAtOnce = false;
        boolean isRawStream = false;
        long Time = 0;

        String Content = null;
        HashMap<String, String> CodeList = null;

        document = builder.build(new StringReader(xml));
        root = document.getRootElement();

        // XML 태그 파싱 및 파라미터 설정
        CloseAtOnce = Boolean.parseBoolean(root.getChildTextTrim("CLOSEWRITER"));

        // Language
        tStr = root.getChildTextTrim("LANGUAGE");
        if (tStr != null) {
            Language = tStr;
        }

        // Document
        elem = root.getChild("DOCUMENT");

        tStr = elem.getChildTextTrim("ACTION");
        if (tStr != null) {
            Action = tStr;
        }

        // DOCUMENT, KEY and CONTENT are dereferenced directly, so this relies on the message
        // having the layout client_build writes.
        tStr = elem.getChild("KEY").getAttributeValue("NAME");
        if (tStr != null) {
            KeyField = tStr;
        }

        tStr = elem.getChildTextTrim("KEY");
        if (tStr != null) {
            KeyValue = tStr;
        }

        tStr = elem.getChildTextTrim("INDEXNAME");
        if (tStr != null) {
            IndexName = tStr;
        }

        tStr = elem.getChildTextTrim("DATE");
        if (tStr != null) {
            Time = Long.parseLong(tStr);
        }

        tStr = elem.getChild("CONTENT").getAttributeValue("RAWSTREAM");

        if (tStr != null) {
            isRawStream = Boolean.parseBoolean(tStr);
        }

        tStr = elem.getChildTextTrim("CONTENT");
        if (tStr != null) {
            Content = tStr;
        }

        // Code List
        elem = elem.getChild("CODELIST");
        // Keys come from the NAME attribute and values are trimmed text; a repeated NAME keeps the
        // last value.
        CodeList = new HashMap<String, String>();
        if (elem != null) {
            list = elem.getChildren();
            for (int i = 0; i < list.size(); i++) {
                e = (Element) list.get(i);
                k = e.getAttributeValue("NAME");
                v = e.getTextTrim();
                CodeList.put(k, v);
            }
        }

        // WorkDataInput 에 파라미터 설정
        requestData.setCloseAtOnce(CloseAtOnce);
        requestData.setLanguage(Language);

        if (Action.equals("I") || Action.equals("U")) {
            Date date = new Date(Time);
            if (isRawStream) {
                // A raw stream is deserialized here and serialized again inside addDocument, which
                // also marks the input as raw.
                requestData.addDocument(KeyField, KeyValue, date, RawStream.deserialze(Content), IndexName, CodeList,
                        Action);
            } else {
                requestData.addDocument(KeyField, KeyValue, date, Content, IndexName, CodeList, Action);
            }
        } else {
            requestData.deleteDocument(KeyField, KeyValue, IndexName);
        }

    }

}
