/*
 * Drives the trend server over its socket with TrendIndexer and TrendCommander, then reads the
 * committed Lucene files and the queue file straight from disk to check what was stored. Documents
 * appear on disk only after a commit, which the tests force with releaseIndexWriter,
 * setCloseAtOnce or ServerMain.closeMain. Each test writes to its own index name, so the single
 * server started for the class serves them all without one test's documents reaching another's
 * checks.
 */
package com.syrovia.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.tms3.languageanalyzer.RawStream;
import com.syrovia.trend.api.TrendCommander;
import com.syrovia.trend.api.TrendIndexer;
import com.syrovia.trend.server.ServerMain;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Lucene store's indexing and index commands, through the socket. */
public class IndexingTest {
	@BeforeClass
	public static void startServer() throws Exception {
		// hours queued as they are; no periodic analysis while the queue file is looked at
		TestServer.start(Map.of("PERIOD_TASK", "HOURLY/DAILY", "SCHEDULE.PERIOD", "60"));
	}

	static TrendIndexer indexer() {
		TrendIndexer indexer = new TrendIndexer();
		indexer.setServer("127.0.0.1", TestServer.port);
		return indexer;
	}

	static TrendCommander commander() {
		TrendCommander commander = new TrendCommander();
		commander.setServer("127.0.0.1", TestServer.port);
		return commander;
	}

	/**
	 * The strings given here come back unchanged as the PERIOD field and as queue entries, e.g.
	 * "2024050110".
	 */
	static Date hour(String yyyyMMddHH) throws Exception {
		return new SimpleDateFormat("yyyyMMddHH").parse(yyyyMMddHH);
	}

	/**
	 * Reads name, value pairs; an odd count of arguments throws ArrayIndexOutOfBoundsException on
	 * the last name.
	 */
	static HashMap<String, String> codes(String... nameValue) {
		HashMap<String, String> codes = new HashMap<>();
		for (int i = 0; i < nameValue.length; i += 2) {
			codes.put(nameValue[i], nameValue[i + 1]);
		}
		return codes;
	}

	/** DOCID -> stored fields of the committed RAWINDEX_<index>. */
	static Map<String, Map<String, String>> rawDocs(String index) throws Exception {
		// A TreeMap keeps the DOCIDs sorted; a DOCID stored twice would keep only its last
		// document.
		Map<String, Map<String, String>> byKey = new TreeMap<>();
		for (Map<String, String> doc : IndexFiles.docs("RAWINDEX_" + index)) {
			byKey.put(doc.get("DOCID"), doc);
		}
		return byKey;
	}

	/**
	 * Split on single spaces into a set, so the order of terms in CNT does not matter.
	 */
	static Set<String> terms(String cnt) {
		return new HashSet<>(Arrays.asList(cnt.split(" ")));
	}

	@Test
	public void addUpdateAndDeleteReachTheRawIndex() throws Exception {
		TrendIndexer indexer = indexer();
		// Plain text with punctuation; the SECTION value holds two codes separated by a space.
		assertTrue(indexer.addDocument("DOCID", "d1", hour("2024050110"), "Seoul cafe, game!", "raw",
				codes("SECTION", "sports local", "PRESS", "daily")));
		assertTrue(indexer.addDocument("DOCID", "d2", hour("2024050111"),
				RawStream.deserialze("4\tseoul/N busan/N\n8\tseoul|N busan|N"), "raw", codes("SECTION", "sports")));
		assertTrue(indexer.addDocument("DOCID", "d3", hour("2024050112"), "to be deleted", "raw", codes()));
		// Moves d1 to another hour and replaces its content and codes; the checks below see only
		// the new values.
		assertTrue(indexer.updateDocument("DOCID", "d1", hour("2024050212"), "seoul river", "raw",
				codes("SECTION", "local")));
		assertTrue(indexer.updateDocument("DOCID", "d2", hour("2024050213"), RawStream.deserialze("8\tbusan|N beach|N"),
				"raw", codes("SECTION", "sports")));
		assertTrue(indexer.deleteDocument("DOCID", "d3", "raw"));
		// Nothing written above is on disk until this commit.
		assertTrue(commander().releaseIndexWriter("raw", false));

		Map<String, Map<String, String>> docs = rawDocs("raw");
		assertEquals(new HashSet<>(Arrays.asList("d1", "d2")), docs.keySet());
		assertEquals("2024050212", docs.get("d1").get("PERIOD"));
		// Code fields are stored under the __C__ prefix.
		assertEquals("local", docs.get("d1").get("__C__SECTION"));
		assertEquals(terms("seoul river"), terms(docs.get("d1").get("CNT")));
		assertEquals("2024050213", docs.get("d2").get("PERIOD"));
		assertEquals(terms("busan beach"), terms(docs.get("d2").get("CNT")));
		// every hour touched is queued: the added ones, both hours of each update, the deleted one
		Set<String> queued = new HashSet<>(IndexFiles.queue("queue.wait"));
		// d1's old and new hours (2024050110, 2024050212), d2's (2024050111, 2024050213) and
		// deleted d3's 2024050112, each written as hour:index.
		for (String h : new String[] { "2024050110", "2024050111", "2024050112", "2024050212", "2024050213" }) {
			assertTrue(h, queued.contains(h + ":raw"));
		}
	}

	@Test
	public void codesAreSplitOnSpacesAndListedBack() throws Exception {
		assertTrue(indexer().addDocument("DOCID", "c1", hour("2024050110"), "seoul", "codes",
				codes("SECTION", "sports local", "PRESS", "daily")));
		TrendCommander commander = commander();
		assertEquals(new HashSet<>(Arrays.asList("SECTION", "PRESS")), commander.getFieldName("codes"));
		// "sports local" becomes two codes.
		assertEquals(new HashSet<>(Arrays.asList("sports", "local")), commander.getFieldTerm("codes", "SECTION"));
		assertEquals(Collections.singleton("daily"), commander.getFieldTerm("codes", "PRESS"));
	}

	@Test
	public void badDocumentsReturnFalse() throws Exception {
		// a null key, value or date is refused before anything is sent
		try (ServerSocket silent = new ServerSocket(0)) {
			// A refused call that did connect would wait in the backlog, and accept would return
			// it; a SocketTimeoutException after 300 ms shows none connected.
			silent.setSoTimeout(300);
			TrendIndexer indexer = new TrendIndexer();
			indexer.setServer("127.0.0.1", silent.getLocalPort());
			assertFalse(indexer.addDocument(null, "e1", new Date(), "seoul", "bad", codes()));
			assertFalse(indexer.updateDocument("DOCID", null, new Date(), "seoul", "bad", codes()));
			// A null date is refused for RawStream content as for text.
			assertFalse(indexer.addDocument("DOCID", "e1", null, RawStream.deserialze("8\tseoul|N"), "bad", codes()));
			assertFalse(indexer.deleteDocument("DOCID", null, "bad"));
			try {
				silent.accept().close();
				throw new AssertionError("a refused document was sent");
			} catch (SocketTimeoutException expected) {
			}
		}
		// content that leaves no term is refused by the server, which says why
		TrendIndexer indexer = indexer();
		// Neither the empty string nor punctuation and spaces leave a term.
		for (String content : new String[] { "", " ,;! " }) {
			assertFalse(indexer.addDocument("DOCID", "e2", new Date(), content, "bad", codes()));
			assertTrue(indexer.getLastErrorMessage(), indexer.getLastErrorMessage().contains("Term Size 0"));
		}
		assertTrue(indexer.addDocument("DOCID", "e3", new Date(), "seoul", "bad", codes()));
		// A success resets the last error message to "".
		assertEquals("", indexer.getLastErrorMessage());
		// so is an update that leaves no term, and the stored document stays
		assertFalse(indexer.updateDocument("DOCID", "e3", new Date(), " ,;! ", "bad", codes()));
		assertTrue(commander().releaseIndexWriter("bad", false));
		// e3 is still the only document, so the refused update did not delete it.
		assertEquals(Collections.singleton("e3"), rawDocs("bad").keySet());
	}

	@Test
	public void closeAtOnceAndReleaseIndexWriterCommit() throws Exception {
		TrendIndexer indexer = indexer();
		// Each call then commits at once, so a1 is on disk with no releaseIndexWriter.
		indexer.setCloseAtOnce(true);
		assertTrue(indexer.addDocument("DOCID", "a1", new Date(), "seoul", "atonce", codes()));
		assertEquals(Collections.singleton("a1"), rawDocs("atonce").keySet());

		assertTrue(indexer().addDocument("DOCID", "l1", new Date(), "seoul", "later", codes()));
		// Without it the document stays uncommitted until the writer is released.
		assertTrue(rawDocs("later").isEmpty());
		assertTrue(commander().releaseIndexWriter("later", true));
		assertEquals(Collections.singleton("l1"), rawDocs("later").keySet());
	}

	@Test
	public void closeMainCommitsWhatWasIndexed() throws Exception {
		assertTrue(indexer().addDocument("DOCID", "m1", new Date(), "seoul", "closing", codes()));
		assertTrue(rawDocs("closing").isEmpty());
		// Closing the server commits what was indexed but not yet released.
		ServerMain.closeMain();
		assertEquals(Collections.singleton("m1"), rawDocs("closing").keySet());
	}
}
