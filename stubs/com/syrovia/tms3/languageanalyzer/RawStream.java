/*
 * Stand-in for the text-mining library's pre-analyzed text, which is not available here.
 * Holds one analyzed string per analysis type.
 *
 * Serialized form: one line a type, "type<TAB>analyzed string", types in ascending order, lines
 * joined by "\n". In the analyzed string a backslash is written "\\", a tab "\t", a newline "\n"
 * and a carriage return "\r" (backslash escapes), so each entry stays on its line.
 * Example: "4\tapple/N pie/N\n8\tapple|N pie|N". Blank lines are skipped when read.
 */
package com.syrovia.tms3.languageanalyzer;

import java.util.Map;
import java.util.TreeMap;

public class RawStream {

	private final TreeMap<Integer, String> analyzed = new TreeMap<Integer, String>();

	private RawStream() {
	}

	/** The analyzed string of that type, or null where the stream has none. */
	public String getAnalyzedString(int type) {
		return analyzed.get(type);
	}

	public String serialize() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, String> e : analyzed.entrySet()) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(e.getKey()).append('\t');
			escape(e.getValue(), sb);
		}
		return sb.toString();
	}

	/**
	 * Reads the serialized form (see the class comment). A later line of the same type replaces an
	 * earlier one. A line whose type is not a number throws IllegalArgumentException.
	 */
	public static RawStream deserialze(String text) {
		RawStream stream = new RawStream();
		if (text == null) {
			return stream;
		}
		for (String line : text.split("\r?\n")) {
			if (line.trim().length() == 0) {
				continue;
			}
			// A line without a tab is a type with an empty string (a trailing tab may be trimmed away).
			int tab = line.indexOf('\t');
			String typeText = (tab < 0) ? line : line.substring(0, tab);
			int type;
			try {
				type = Integer.parseInt(typeText.trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("RawStream line has no numeric type: " + line, e);
			}
			stream.analyzed.put(type, (tab < 0) ? "" : unescape(line.substring(tab + 1)));
		}
		return stream;
	}

	private static void escape(String value, StringBuilder sb) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\t': sb.append("\\t"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
	}

	private static String unescape(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c != '\\' || i + 1 == value.length()) {
				sb.append(c);
				continue;
			}
			char n = value.charAt(++i);
			switch (n) {
			case 't': sb.append('\t'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case '\\': sb.append('\\'); break;
			default: sb.append('\\').append(n);
			}
		}
		return sb.toString();
	}
}
