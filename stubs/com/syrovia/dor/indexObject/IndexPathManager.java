/*
 * Stand-in for the framework's index path registry, which is not available here.
 * Maps an index name to the directory <IN2DORProperties.m_szIndexBaseDir>/<name>.
 */
package com.syrovia.dor.indexObject;

import com.syrovia.dor.util.IN2DORProperties;

import java.io.File;

public class IndexPathManager {

	private IndexPathManager() {
	}

	public static IndexPathInfo getPathObject(String name) {
		String baseDir = IN2DORProperties.m_szIndexBaseDir;
		if (baseDir == null) {
			throw new IllegalStateException("index base directory is not set (initDorServer.init not run)");
		}
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("index name is empty");
		}
		return new IndexPathInfo(name, new File(baseDir, name));
	}
}
