/*
 * Serves English-Korean lookups from a Lucene index that is copied from disk into memory on load.
 * Each lookup matches the key field exactly and collects the space-separated values of up to ten
 * hits, without duplicates.
 */
package com.syrovia.trend.dictionary;

import com.syrovia.util.LogUtil;

import java.io.File;
import java.util.Vector;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;

public class EngKorSearcher extends ReloadableDictionary {
	/**
	 * Null until a load succeeds; replaced on each reload.
	 */
	IndexSearcher Searcher = null;

	@Override
	protected void init() {
	}

	@Override
	protected void close() {
		try {
			if (Searcher != null) {
				Searcher.close();
				Searcher = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void accept(String readedData) {

	}

	/**
	 * codeset and useInit are unused. A missing path only prints a message and keeps the previous
	 * searcher; otherwise the old searcher is closed before the new in-memory copy opens.
	 */
	@Override
	public void LoadDictionary(File DicFile, String codeset, boolean useInit)
			throws Exception {
		if (!DicFile.exists()) {
			System.out.println(new StringBuilder("File Not Found:").append(
					DicFile).toString());
		} else {
			close();
			Searcher = new IndexSearcher(new RAMDirectory(FSDirectory
					.open(DicFile)));
			LogUtil.log(LogUtil.INFO, new StringBuilder(
					"Dictionary Load Complete ... ").append(DicFile)
					.toString());
		}
	}

	public Vector<String> searchEngKor(String key) {
		Vector<String> synonyms = new Vector<String>();

		try {

			TermQuery query = new TermQuery(new Term("key", key));

			// At most 10 hits.
			TopDocs tfld = Searcher.search(query, null, 10);

			ScoreDoc[] sdoc = tfld.scoreDocs;
			for (int d = 0; d < sdoc.length; d++) {
				Document doc = Searcher.doc(sdoc[d].doc);

				String[] values = doc.get("values").split(" ");
				for (String v : values) {
					// Keeps first-seen order and drops values repeated across hits.
					if (!synonyms.contains(v)) {
						synonyms.add(v);

					}

				}
			}

		} catch (Exception e) {
			// Any failure, including a lookup before any index is loaded, prints the trace and
			// returns what was gathered so far, possibly nothing.
			e.printStackTrace();
		}

		return synonyms;
	}

}
