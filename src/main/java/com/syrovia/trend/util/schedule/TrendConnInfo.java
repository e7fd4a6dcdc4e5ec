/*
 * Collects the Trend server address and indexing settings from a map of "TREND.*" keys, and fills
 * in defaults where a key is absent. The constructor does all the parsing once. The getters then
 * expose the values, and isConnPossible tells the caller whether enough was supplied to connect
 * and index. Multi-value settings are split on "/" into lists, and numeric settings are parsed as
 * integers.
 */
package com.syrovia.trend.util.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrendConnInfo {

	// Trend 서버 IP
	private String ip = null;
	// Trend 서버 PORT
	private int port = 0;

	// Collection Entity에 명죄된 KEY FIELD
	private String keyField = null;
	// Collection Entity에 명죄된 CONTENT FIELD
	private List<String> contentField = null;

	// Collection Entity에 명죄된 DATE FIELD
	private String dateField = null;
	// DATE FIELD 색인시 date pattern
	private String datePattern = null;
	// 언어 정보
	private String lang = "KOR";

	// Collection Entity에 명죄된 CODE FIELD
	private List<String> codeField = null;
	// code 정보의 schema 정보
	private String masterSchema = "MASTER";

	// 색인할 인덱스 명
	private String indexName = null;

	//TrendIndex commit 주기 ( add 건수 )
	private int commitPeriod = 0;

	/**
	 * A missing key leaves its field at the default (null, 0, "KOR", "MASTER" or an empty list). A
	 * non-numeric TREND.PORT or TREND.COMMIT_PERIOD makes Integer.parseInt throw
	 * NumberFormatException out of the constructor.
	 */
	public TrendConnInfo(HashMap<String, String> param) {
		// Both lists are created before parsing, so they are empty rather than null when their
		// keys are missing; isConnPossible relies on this when it calls contentField.isEmpty().
		contentField = new ArrayList<String>();
		codeField = new ArrayList<String>();

		ip = param.get("TREND.IP");
		String t = param.get("TREND.PORT");
		if(t != null) port = Integer.parseInt(t);

		keyField = param.get("TREND.KEY_FIELD");
		
		t = param.get("TREND.CONTENT_FIELDS");
		if(t != null) {
			// Each "/"-separated name becomes one entry, e.g. "TITLE/BODY" gives [TITLE, BODY].
			for(String c : t.split("/")) {
				contentField.add(c);
			}
		}
		
		dateField = param.get("TREND.DATE_FIELD");
		datePattern = param.get("TREND.DATE_PATTERN");
		
		t = param.get("TREND.LANG");
		if(t != null) lang = t;

		t = param.get("TREND.CODE_FIELDS");
		if(t != null) {
			for(String c : t.split("/")) {
				codeField.add(c);
			}
		}
		
		indexName = param.get("TREND.INDEX_NAME");
		
		t = param.get("TREND.MASTER_SCHEMA");
		if(t != null) masterSchema = t;
		
		t = param.get("TREND.COMMIT_PERIOD");
		if(t != null) commitPeriod = Integer.parseInt(t);
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getKeyField() {
		return keyField;
	}

	/**
	 * Returns the list held by this object itself, so changes the caller makes to it change this
	 * setting.
	 */
	public List<String> getContentField() {
		return contentField;
	}

	public String getDateField() {
		return dateField;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public String getLang() {
		return lang;
	}

	public List<String> getCodeField() {
		return codeField;
	}

	public String getMasterSchema() {
		return masterSchema;
	}

	public String getIndexName() {
		return indexName;
	}
	
	public int getCommitPeriod() {
		return commitPeriod;
	}

	/**
	 * Code fields, language, master schema and commit period are not required here. The index name
	 * must be non-empty as well as non-null.
	 */
	public boolean isConnPossible() {
		if(ip != null && port != 0 && keyField != null && !contentField.isEmpty()
				&& dateField != null && datePattern != null
				&& indexName != null && indexName.length() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Produces one tab-indented "KEY: value" line per setting, with lists in List.toString form
	 * such as "[TITLE, BODY]".
	 */
	public String toString() {
		StringBuffer log = new StringBuffer();

		log.append(new StringBuilder("\tTREND.IP: ")					.append(this.ip)					.append("\n").toString());
		log.append(new StringBuilder("\tTREND.PORT: ")					.append(this.port)					.append("\n").toString());
		log.append(new StringBuilder("\tTREND.KEY_FIELD: ")			.append(this.keyField)				.append("\n").toString());
		log.append(new StringBuilder("\tTREND.CONTENT_FIELDS: ")		.append(this.contentField)			.append("\n").toString());
		log.append(new StringBuilder("\tTREND.DATE_FIELD: ")			.append(this.dateField)				.append("\n").toString());
		log.append(new StringBuilder("\tTREND.DATE_PATTERN: ")			.append(this.datePattern)			.append("\n").toString());
		log.append(new StringBuilder("\tTREND.LANG: ")					.append(this.lang)					.append("\n").toString());
		log.append(new StringBuilder("\tTREND.CODE_FIELDS: ")			.append(this.codeField)				.append("\n").toString());
		log.append(new StringBuilder("\tTREND.INDEX_NAME: ")			.append(this.indexName)				.append("\n").toString());
		log.append(new StringBuilder("\tTREND.MASTER_SCHEMA: ")		.append(this.masterSchema)			.append("\n").toString());
		log.append(new StringBuilder("\tTREND.COMMIT_PERIOD: ")		.append(this.commitPeriod)			.append("\n").toString());
		return log.toString();
	}
}
