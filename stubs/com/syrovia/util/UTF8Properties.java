/*
 * Stand-in for the framework's properties class, which is not available here:
 * java.util.Properties read in a given character set.
 */
package com.syrovia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class UTF8Properties extends Properties {
	private static final long serialVersionUID = 1L;

	public void load(InputStream is, String charset) throws IOException {
		super.load(new InputStreamReader(is, charset));
	}

	/** The value with white space trimmed, or null where the key is absent. */
	public String getPropertyTrim(String key) {
		String value = getProperty(key);
		return value == null ? null : value.trim();
	}
}
