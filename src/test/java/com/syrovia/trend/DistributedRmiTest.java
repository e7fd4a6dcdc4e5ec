/*
 * Checks distributed search and indexing across two entries: the socket server under test and an
 * RMI registry started in this JVM. A search asks both entries and merges their term counts;
 * because both read the same store, every count doubles. One test swaps entry 1's searcher for a
 * stub to force the retry pass, another unbinds its indexer to show that documents keyed to entry
 * 1 fail while entry 0's are indexed locally. The registry and remote objects are static and
 * shared by every test, so a test that replaces one rebinds a working object before it ends.
 */
package com.syrovia.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.trend.api.TrendCommander;
import com.syrovia.trend.api.TrendIndexer;
import com.syrovia.trend.api.TrendSearcher;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.service.AbstractSearchManager;
import com.syrovia.trend.service.RmiIndexer;
import com.syrovia.trend.service.RmiSearcher;
import com.syrovia.trend.service.ServiceProvider;
import com.syrovia.trend.util.TrendConst;
import com.syrovia.trend.vo.CandidateIndex;
import com.syrovia.trend.work.search.SearchDataSetInput;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entry 0 is the server started by TestServer (DISTRIBUTED.ME=0); entry 1 is a registry in this
 * JVM binding the project's RmiSearcher and RmiIndexer over the same store.
 */
public class DistributedRmiTest {
	static Registry remote;
	static Remote searcher;
	static Remote indexer;
	/**
	 * Months are zero based in Calendar, so this is 2024-05-01 12:00 in the default time zone, the
	 * hour that searcher() analyses as "2024050112".
	 */
	static final Calendar DAY = new GregorianCalendar(2024, Calendar.MAY, 1, 12, 0);

	@BeforeClass
	public static void start() throws Exception {
		// Set before any remote object is exported, so the stubs handed out carry the loopback
		// address rather than another host name.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// Taken first because the same port is both written as DISTRIBUTED.SERVER.1 and used for
		// the registry below.
		int remotePort = TestServer.freePort();
		Map<String, String> s = new HashMap<>();
		s.put("DISTRIBUTED.SERVER.0", "127.0.0.1:" + TestServer.freePort());
		s.put("DISTRIBUTED.SERVER.1", "127.0.0.1:" + remotePort);
		s.put("DISTRIBUTED.ME", "0");
		s.put("DISTRIBUTED.INDEX", "true");
		TestServer.start(s);
		// Listens on the port entry 1 was given, so the server's calls to entry 1 reach the
		// objects bound here.
		remote = LocateRegistry.createRegistry(remotePort);
		searcher = new RmiSearcher(ServiceProvider.getInstance().getSearchManager());
		indexer = new RmiIndexer();
		// The server looks these names up; the indexing test relies on the error naming
		// TREND_INDEX when it is missing.
		remote.rebind("TREND_SEARCH", searcher);
		remote.rebind("TREND_INDEX", indexer);
	}

	/** A key that HashKeyModSelectIndexServer sends to the given entry of two. */
	static String keyFor(int entry, String prefix) {
		// Tries prefix0, prefix1, ... and returns the first whose hash modulo 2 is entry;
		// String.hashCode is fixed for a string, so a prefix and entry give the same key on every
		// run.
		for (int i = 0;; i++) {
			if (Math.abs((prefix + i).hashCode()) % 2 == entry) {
				return prefix + i;
			}
		}
	}

	static boolean add(String key, String text, String index, String section) {
		TrendIndexer ix = new TrendIndexer();
		// Always sends to entry 0's socket; the server itself decides which entry indexes the
		// document.
		ix.setServer("127.0.0.1", TestServer.port);
		HashMap<String, String> codes = new HashMap<>();
		codes.put("SECTION", section);
		return ix.addDocument("DOCID", key, DAY.getTime(), text, index, codes);
	}

	static TrendSearcher searcher(String index, int max) {
		TrendSearcher s = new TrendSearcher();
		s.setServer("127.0.0.1", TestServer.port);
		s.addIndexName(index, 1);
		s.setPeriod(TrendConst.PERIOD.DAILY);
		s.setAnalysisTime("2024050112");
		s.setMaxResult(max);
		return s;
	}

	/** Commits, runs the scheduler now and waits until the day's terms are found. */
	static void build(String index) throws InterruptedException {
		TrendCommander cm = new TrendCommander();
		cm.setServer("127.0.0.1", TestServer.port);
		// Commits the written documents first; the scheduler only sees what is committed.
		assertTrue(cm.releaseIndexWriter(index, false));
		assertTrue(cm.buildImmediate());
		// Polls every 100 ms for up to 30 s, searching only once no build is running; the first
		// non-empty result ends the wait.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (!cm.isBuilding()) {
				List<TermResultItem> r = searcher(index, 10).searchTrendResult(TrendConst.SCORE.RISING_BASIC);
				if (r != null && !r.isEmpty()) {
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no terms built for " + index);
	}

	static Map<String, Double> weights(List<TermResultItem> r) {
		// Keyed by term, so the comparison ignores result order; a repeated term would keep only
		// its last weight.
		Map<String, Double> m = new HashMap<>();
		for (TermResultItem t : r) {
			m.put(t.getTerm(), t.getWeight());
		}
		return m;
	}

	@Test
	public void searchMergesTheTermsAndSumsTheDocCountOfBothEntries() throws Exception {
		for (int i = 0; i < 3; i++) {
			assertTrue(add("s" + i, "seoul cafe", "dsearch", "sports"));
		}
		build("dsearch");
		TrendSearcher s = searcher("dsearch", 10);
		List<TermResultItem> r = s.searchTrendResult(TrendConst.SCORE.RISING_BASIC);
		// both entries search the same store: every count twice
		assertEquals(6, s.getDocCount());
		// Three documents each holding both terms, counted once by each of the two entries: 3 x 2
		// = 6.
		Map<String, Double> expected = new HashMap<>();
		expected.put("seoul", 6.0);
		expected.put("cafe", 6.0);
		assertEquals(expected, weights(r));
		// a reload of the settings keeps each entry once
		TrendCommander cm = new TrendCommander();
		cm.setServer("127.0.0.1", TestServer.port);
		assertTrue(cm.reloadAllDictionary());
		// The same map and doc count after the reload show neither entry was added a second time.
		assertEquals(expected, weights(s.searchTrendResult(TrendConst.SCORE.RISING_BASIC)));
		assertEquals(6, s.getDocCount());
	}

	@Test
	public void retryFetchesTermsAnEntryDidNotReturnInTheFirstPass() throws Exception {
		// local: alpha 5, gamma 4, beta 2; remote: beta 4. With maxResult 1 each entry returns
		// its top 2, so local beta only comes back in the retry and beta (6) beats alpha (5).
		String[] texts = { "alpha", "alpha", "alpha", "alpha", "alpha", "gamma", "gamma", "gamma", "gamma", "beta", "beta" };
		for (int i = 0; i < texts.length; i++) {
			// Keys picked for entry 0, so all 11 documents are indexed on this server.
			assertTrue(add(keyFor(0, "r"  + i + "_"), texts[i], "dretry", "sports"));
		}
		build("dretry");
		// Stands in for entry 1: whatever is asked, it answers one candidate, beta with 4
		// documents, and a doc count of 4.
		AbstractSearchManager other = new AbstractSearchManager() {
			@Override
			protected List<CandidateIndex> getTerms(SearchDataSetInput c, Calendar time, String indexName) {
				CandidateIndex ci = new CandidateIndex();
				ci.setTermDf("beta:4");
				ci.setDocCount(4);
				return Collections.singletonList(ci);
			}
		};
		// The shared searcher is unexported; the finally block builds a new RmiSearcher rather
		// than rebinding this one.
		UnicastRemoteObject.unexportObject(searcher, true);
		Remote swapped = new RmiSearcher(other);
		remote.rebind("TREND_SEARCH", swapped);
		try {
			TrendSearcher s = searcher("dretry", 1);
			List<TermResultItem> r = s.searchTrendResult(TrendConst.SCORE.RISING_BASIC);
			assertEquals(1, r.size());
			assertEquals("beta", r.get(0).getTerm());
			// Local beta 2 plus the stub's beta 4 gives 6, above alpha's 5.
			assertEquals(6.0, r.get(0).getWeight(), 0);
			// 11 local documents plus the stub's 4.
			assertEquals(15, s.getDocCount());
		} finally {
			UnicastRemoteObject.unexportObject(swapped, true);
			searcher = new RmiSearcher(ServiceProvider.getInstance().getSearchManager());
			remote.rebind("TREND_SEARCH", searcher);
		}
	}

	@Test
	public void indexSendsEachDocumentToTheEntryItsKeyPicks() throws Exception {
		TrendCommander cm = new TrendCommander();
		cm.setServer("127.0.0.1", TestServer.port);
		// With its object unexported and its name unbound, any lookup of entry 1's indexer fails.
		UnicastRemoteObject.unexportObject(indexer, true);
		remote.unbind("TREND_INDEX");
		try {
			// entry 1 is down: its document fails, entry 0 (this server) indexes locally
			TrendIndexer ix = new TrendIndexer();
			ix.setServer("127.0.0.1", TestServer.port);
			// The key is picked for entry 1, which is down, so the call fails and the error names
			// the missing binding.
			assertFalse(ix.addDocument("DOCID", keyFor(1, "i"), DAY.getTime(), "seoul", "dindex", new HashMap<>()));
			assertTrue(ix.getLastErrorMessage().contains("TREND_INDEX"));
			assertTrue(add(keyFor(0, "i"), "seoul", "dindex", "local"));
		} finally {
			indexer = new RmiIndexer();
			remote.rebind("TREND_INDEX", indexer);
		}
		// The same entry-1 key now reaches the rebound RmiIndexer in this JVM, which writes to the
		// shared store.
		assertTrue(add(keyFor(1, "i"), "seoul", "dindex", "remote"));
		assertTrue(cm.releaseIndexWriter("dindex", false));
		// Both SECTION values show up in one index because each entry's document landed in the
		// same store after the commit.
		assertEquals(new HashSet<>(Arrays.asList("local", "remote")), cm.getFieldTerm("dindex", "SECTION"));
	}
}
