/*
 * Lucene field selector that loads either only the listed fields or every field except them,
 * depending on the include flag.
 */
package com.syrovia.trend.service.ifile;

import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.document.FieldSelectorResult;

public class ChoiceFieldSelector implements FieldSelector {

	private static final long serialVersionUID = 2103517562493637123L;

	/**
	 * Public and mutable, so fields added after construction also count.
	 */
	public final Set<String> loadField = new HashSet<String>();
	
	private boolean include;

	public ChoiceFieldSelector(boolean include, String... fields) {
		this.include = include;
		for(String f: fields) 
			loadField.add(f);
	}

	/**
	 * With include false and fields {body}, body is skipped and every other field loads.
	 */
	public FieldSelectorResult accept(String field) {
		if(include) {
			if(loadField.contains(field))	
				return FieldSelectorResult.LOAD;
			return FieldSelectorResult.NO_LOAD;
		} else {
			if(loadField.contains(field))	
				return FieldSelectorResult.NO_LOAD;
			return FieldSelectorResult.LOAD;
		}
	}
}
