/*
 * Gathers the distinct combinations of code values seen across documents. The constructor fixes
 * which field subsets to combine: either the given list, or every non-empty subset of the field
 * names with up to IN2TrendProperties.mMaxCategorySubSetCount members. Each extractCodeSet call
 * handles one document and adds its combinations to one accumulating set, which getCodeSubsetItems
 * exposes.
 */
package com.syrovia.trend.anaysis;

import com.syrovia.trend.util.IN2TrendProperties;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class CodeMixer {
	private Set<String> fieldNames;				// for facet - code aggregation
	private List<TreeSet<String>> mixCategorySet;
	
	/**
	 * Shared across every extractCodeSet call and never cleared here; TreeMap equality collapses
	 * combinations repeated across documents.
	 */
	private Set<TreeMap<String, String>> codeSubsetItems = new HashSet<TreeMap<String, String>>();

	public CodeMixer(List<TreeSet<String>> subSet, Collection<String> codeFieldNames) {
		this.fieldNames = new HashSet<String>(codeFieldNames);

		if(subSet==null) {
			mixCategorySet = CategorySubsetMaker.subset(new HashSet<String>(fieldNames), IN2TrendProperties.mMaxCategorySubSetCount);
		} else {
			mixCategorySet = subSet;
		}
	}

	// Calculate distinct code sets in documents & add it to codeSubsetItems set
	public void extractCodeSet(Map<String, String> codeNameMapping) {
		Map<String, String> docCodeValue = new HashMap<String, String>();
		
		for (String fieldName : fieldNames) {
			String value = codeNameMapping.get(fieldName);

			if (value != null) {
				docCodeValue.put(fieldName, value);
			}
		}

		for (TreeSet<String> fieldSet : mixCategorySet) {
			Set<TreeMap<String, String>> subSet = docCodeSet(docCodeValue, fieldSet);
			codeSubsetItems.addAll(subSet);
		}
	}

	// 문서 내의 codeNameMapping 중 하나라도 누락된 code 는 처리에 포함하지 않기 위한 filtering
	private Set<TreeMap<String, String>> docCodeSet(Map<String, String> docCodeValue,
			TreeSet<String> fieldSet) {
		Map<String, List<String>> codeMap = new HashMap<String, List<String>>();
		for (String field : fieldSet) {
			String value = docCodeValue.get(field);

			// A missing or blank value for any field of the subset drops the whole subset for this
			// document, so every produced combination has a value for each of its fields.
			if (value == null || value.trim().length() == 0) {
				return Collections.emptySet();
			}

			// Space-separated values become alternatives: field A "x y" and field B "z" yield
			// {A=x, B=z} and {A=y, B=z}.
			String[] tokens = value.split(" ");
			List<String> item = Arrays.asList(tokens);
			codeMap.put(field, item);
		}

		Set<TreeMap<String, String>> result = new HashSet<TreeMap<String, String>>();
		CategorySubsetMaker subsetMaker = new CategorySubsetMaker(codeMap, fieldSet); // 앞에서 하나라도 누락됐으면 수행하지 않도록
		TreeMap<String, String> itemMix = null;
		while ((itemMix = subsetMaker.nextMixdata()) != null) {
			result.add(itemMix);
		}

		return result;
	}

	public Set<TreeMap<String, String>> getCodeSubsetItems() {
		return codeSubsetItems;
	}

	public Set<String> getFieldNames() {
		return fieldNames;
	}
}
