package com.syrovia.trend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;

/** Reads what the server left in its index base directory: committed Lucene documents, queue files. */
public class IndexFiles {
	public static File base() {
		return new File(TestServer.home, "index");
	}

	/** The live documents of the last commit of index {@code name}, each as field -> value. */
	public static List<Map<String, String>> docs(String name) throws IOException {
		List<Map<String, String>> result = new ArrayList<>();
		File dir = new File(base(), name);
		if (!dir.isDirectory() || !IndexReader.indexExists(FSDirectory.open(dir))) {
			return result;
		}
		try (IndexReader reader = IndexReader.open(FSDirectory.open(dir))) {
			for (int i = 0; i < reader.maxDoc(); i++) {
				if (reader.isDeleted(i)) {
					continue;
				}
				Document doc = reader.document(i);
				Map<String, String> m = new HashMap<>();
				for (Fieldable f : doc.getFields()) {
					m.put(f.name(), f.stringValue());
				}
				result.add(m);
			}
		}
		return result;
	}

	/** The lines of queue file {@code name} ("queue.wait", "queue.running"); none if it is missing. */
	public static List<String> queue(String name) throws IOException {
		File f = new File(base(), name);
		return f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<>();
	}
}
