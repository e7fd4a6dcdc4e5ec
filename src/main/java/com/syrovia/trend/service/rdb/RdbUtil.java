/*
 * Turns strings into a comma-separated list of single-quoted literals. null becomes '', quotes are
 * doubled and then the text is trimmed, so {"a", " o'k "} gives 'a','o''k'.
 */
package com.syrovia.trend.service.rdb;

import java.util.Collection;

public class RdbUtil {

	public static String makeArrayParameter(Collection<String> items){
		
		StringBuffer groupsCause = new StringBuffer();
		
		for(String item : items){
			// No comma goes before the first item, and an empty collection yields an empty string.
			if(groupsCause.length() != 0){
				groupsCause.append(",");
			}
			
			groupsCause.append(getSqlString(item));
		}
		
		return groupsCause.toString();
	}
	
	private static String getSqlString(String word) {
		word = null2str(word);
		word = word.replace("'", "''");
		word = word.trim();
		return "'"+word+"'";
	}
	
	private static String null2str(String word){
		if(word == null) return "";
		return word;
	}
}
