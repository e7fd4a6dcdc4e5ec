/*
 * Builds every combination of code values for subsets of a key-to-values map. maxingAll enumerates
 * subsets with a bitmask, skipping those with more than level keys, and passes each subset to
 * maxing. maxing sorts the subset's keys, takes the Cartesian product of their value lists as
 * "##"-joined strings, and splits each back into key-value pairs.
 */
package com.syrovia.trend.search;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MaxingCode {

	private static final String DELIMITER = "##";
	
	private MaxingCode(){}
	
	public static List<List<CodeValue>> maxingAll(Map<String, List<String>> codeMap) {
		return maxingAll(codeMap, codeMap.size());
	}
	
	public static List<List<CodeValue>> maxingAll(Map<String, List<String>> codeMap, int level) {
		List<String> keyList = new ArrayList<String>();
		keyList.addAll(codeMap.keySet());
		
		List<List<CodeValue>> result = new ArrayList<List<CodeValue>>();
		
		// Each number from 1 to 2^n - 1 selects a non-empty subset of keys, bit position matching
		// the index in keyList.
		int maxingCount = (int)Math.pow(2, codeMap.size());
		for (int num = 1; num < maxingCount; num++) {
			// Example: with three keys and level 2, the mask 7 is skipped and only the one- and
			// two-key subsets remain; level 0 skips every mask.
			if (Integer.bitCount(num) > level) {
				continue;
			}
			
			LinkedHashMap<String, List<String>> subMap = new LinkedHashMap<String, List<String>>();
			for (int position = 0; position < codeMap.size(); position++) {
				int maskNum = (int)Math.pow(2, position);
				
				if ((num & maskNum) > 0) {
					String key = keyList.get(position);
					subMap.put(key, codeMap.get(key));
				}
				
			}
			
			// Example: {color:[r,g], size:[s]} with level 2 yields [color=r], [color=g], [size=s],
			// then [color=r,size=s] and [color=g,size=s].
			List<List<CodeValue>> subResult = MaxingCode.maxing(subMap);
			result.addAll(subResult);
		}
		
		return result;
	}
	
	
	public static List<List<CodeValue>> maxing(LinkedHashMap<String, List<String>> codeMap) {
		List<String> resultValue = new ArrayList<String>();
		
		Set<String> keysNotSort = codeMap.keySet();
		// Keys are sorted so the joined parts line up with keyList, which is built from the same
		// sorted set.
		TreeSet<String> keys = new TreeSet<String>();
		keys.addAll(keysNotSort);
		
		List<String> keyList = new ArrayList<String>();
		keyList.addAll(keys);
		
		for (String key : keys) {
			List<String> listValue = codeMap.get(key);
			resultValue = productArray(resultValue, listValue, key.equals(keys.first()));
		}
		
		List<List<CodeValue>> codeList = new ArrayList<List<CodeValue>>();
		for (String result : resultValue) {
			List<CodeValue> list = new ArrayList<CodeValue>();
			
			// Example: "r##s" splits into r and s, paired with the first and second sorted keys.
			String[] parts = result.split(DELIMITER);
			for (int i = 0; i < parts.length; i++) {
				list.add(new CodeValue(keyList.get(i), parts[i]));
			}
			codeList.add(list);
		}
		
		return codeList;
	}
	
	private static List<String> productArray(List<String> list1, List<String> list2, boolean first) {
		// For the first key, its own list is returned as is, not a copy. After an empty list the
		// product stays empty.
		if (first) {
			return list2;
		}
		
		List<String> joined = new ArrayList<String>();
		for (String left : list1) {
			for (String right : list2) {
				joined.add(left + DELIMITER + right);
			}
		}
		return joined;
	}
	
  public static class CodeValue {

    private final String key;
    private final String value;

    public CodeValue(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return "CodeValue [key=" + key + ", value=" + value + "]";
    }

  }
}
