/*
 * Stand-in for the framework's index path object, which is not available here.
 * Names one Lucene index directory: <index base dir>/<name>.
 */
package com.syrovia.dor.indexObject;

import java.io.File;

public class IndexPathInfo {
	private final String name;
	private final File path;

	IndexPathInfo(String name, File path) {
		this.name = name;
		this.path = path.getAbsoluteFile();
	}

	public String getName() {
		return name;
	}

	public File getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof IndexPathInfo) && path.equals(((IndexPathInfo) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return name + " (" + path + ")";
	}
}
