/*
 * Stand-in for the framework's Lucene index object manager, which is not available here.
 * Keeps one IndexWriter a path (opened on the first write, WhitespaceAnalyzer) and one shared
 * reader a path. A searcher sees everything written so far, committed or not: while a writer is
 * open the reader is a near-real-time reader of that writer, reopened when it is stale.
 * Searchers hold a reference on their reader until releaseIndexSearcher.
 */
package com.syrovia.dor.indexObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class IndexObjectManager {

	private static final IndexObjectManager instance = new IndexObjectManager();

	/** The objects of one index path; every access is synchronized on it. */
	private static class IndexHolder {
		private final IndexPathInfo path;
		private Directory directory;
		private IndexWriter writer;
		/** The newest reader; the holder owns one reference on it. */
		private IndexReader reader;
		private boolean readerFromWriter;

		IndexHolder(IndexPathInfo path) {
			this.path = path;
		}
	}

	private final Map<IndexPathInfo, IndexHolder> holders = new HashMap<IndexPathInfo, IndexHolder>();

	private IndexObjectManager() {
	}

	public static IndexObjectManager getInstance() {
		return instance;
	}

	private IndexHolder getHolder(IndexPathInfo path) {
		if (path == null) {
			throw new IllegalArgumentException("index path is null");
		}
		synchronized (holders) {
			IndexHolder holder = holders.get(path);
			if (holder == null) {
				holder = new IndexHolder(path);
				holders.put(path, holder);
			}
			return holder;
		}
	}

	private Directory getDirectory(IndexHolder holder) throws IOException {
		if (holder.directory == null) {
			holder.directory = FSDirectory.open(holder.path.getPath());
		}
		return holder.directory;
	}

	private IndexWriter getWriter(IndexHolder holder) throws IOException {
		if (holder.writer == null) {
			holder.path.getPath().mkdirs();
			IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36, new WhitespaceAnalyzer(Version.LUCENE_36));
			config.setOpenMode(OpenMode.CREATE_OR_APPEND);
			holder.writer = new IndexWriter(getDirectory(holder), config);
		}
		return holder.writer;
	}

	private void setReader(IndexHolder holder, IndexReader reader, boolean fromWriter) throws IOException {
		IndexReader old = holder.reader;
		holder.reader = reader;
		holder.readerFromWriter = fromWriter;
		if (old != null) {
			old.decRef();
		}
	}

	/**
	 * Adds a document, opening the path's writer when none is open. A non-null analyzer replaces
	 * the writer's WhitespaceAnalyzer for this document; a non-null replaceTerm first deletes the
	 * documents holding that term (an update).
	 */
	public void addDocument(IndexPathInfo path, Analyzer analyzer, Document doc, Term replaceTerm) throws IOException {
		IndexHolder holder = getHolder(path);
		synchronized (holder) {
			IndexWriter writer = getWriter(holder);
			Analyzer use = (analyzer != null) ? analyzer : writer.getAnalyzer();
			if (replaceTerm != null) {
				writer.updateDocument(replaceTerm, doc, use);
			} else {
				writer.addDocument(doc, use);
			}
		}
	}

	public void deleteDocument(IndexPathInfo path, Query query) throws IOException {
		IndexHolder holder = getHolder(path);
		synchronized (holder) {
			getWriter(holder).deleteDocuments(query);
		}
	}

	public void deleteDocument(IndexPathInfo path, Term term) throws IOException {
		IndexHolder holder = getHolder(path);
		synchronized (holder) {
			getWriter(holder).deleteDocuments(term);
		}
	}

	/**
	 * A searcher over everything written to the path so far, or null when the path has no index
	 * (no writer open and nothing committed there). Give it back with releaseIndexSearcher.
	 */
	public IndexSearcher getIndexSearcher(IndexPathInfo path) throws IOException {
		IndexHolder holder = getHolder(path);
		synchronized (holder) {
			if (holder.writer != null) {
				if (holder.reader == null || !holder.readerFromWriter) {
					setReader(holder, IndexReader.open(holder.writer, true), true);
				} else {
					IndexReader newer = IndexReader.openIfChanged(holder.reader, holder.writer, true);
					if (newer != null) {
						setReader(holder, newer, true);
					}
				}
			} else if (holder.reader == null) {
				Directory dir = getDirectory(holder);
				if (!IndexReader.indexExists(dir)) {
					return null;
				}
				setReader(holder, IndexReader.open(dir), false);
			} else {
				IndexReader newer = IndexReader.openIfChanged(holder.reader);
				if (newer != null) {
					setReader(holder, newer, false);
				}
			}
			IndexReader reader = holder.reader;
			reader.incRef();
			return new IndexSearcher(reader);
		}
	}

	/**
	 * Drops the searcher's reference on its reader; the reader closes when it is no longer the
	 * newest one and no searcher holds it.
	 */
	public void releaseIndexSearcher(IndexPathInfo path, IndexSearcher searcher) {
		if (searcher == null) {
			return;
		}
		try {
			searcher.close();
			searcher.getIndexReader().decRef();
		} catch (IOException e) {
			throw new UncheckedIOException("release of searcher on " + path + " failed", e);
		}
	}

	/**
	 * Commits the path's open writer; with close the writer is closed too (the next write opens a
	 * new one). Nothing is done when no writer is open.
	 */
	public void commit(IndexPathInfo path, boolean close) {
		IndexHolder holder = getHolder(path);
		synchronized (holder) {
			try {
				commitHolder(holder, close);
			} catch (IOException e) {
				throw new UncheckedIOException("commit of " + path + " failed", e);
			}
		}
	}

	private void commitHolder(IndexHolder holder, boolean close) throws IOException {
		if (holder.writer == null) {
			return;
		}
		holder.writer.commit();
		if (close) {
			if (holder.readerFromWriter) {
				setReader(holder, null, false);
			}
			IndexWriter writer = holder.writer;
			holder.writer = null;
			writer.close();
		}
	}

	/**
	 * Commits and closes every open writer and drops the shared readers (searchers not yet
	 * released keep theirs open until released). The first failure is thrown after all paths
	 * were tried.
	 */
	public void closeAll() {
		List<IndexHolder> all;
		synchronized (holders) {
			all = new ArrayList<IndexHolder>(holders.values());
			holders.clear();
		}
		UncheckedIOException failure = null;
		for (IndexHolder holder : all) {
			synchronized (holder) {
				try {
					commitHolder(holder, true);
					setReader(holder, null, false);
					if (holder.directory != null) {
						holder.directory.close();
						holder.directory = null;
					}
				} catch (IOException e) {
					if (failure == null) {
						failure = new UncheckedIOException("close of " + holder.path + " failed", e);
					}
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
