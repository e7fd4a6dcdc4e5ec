package com.syrovia.trend.service.mongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.syrovia.stub.MongoStandInServer;
import com.syrovia.trend.TestServer;
import com.syrovia.trend.api.TrendCommander;
import com.syrovia.trend.api.TrendIndexer;
import com.syrovia.trend.api.TrendSearcher;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.util.DateTimeUtil;
import com.syrovia.trend.util.TrendConst;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import de.bwaldvogel.mongo.MongoServer;

/** The MongoDB store, on the stand-in started here, driven through the socket API. */
public class MongoStoreRoundTripTest {
	private static MongoServer mongo;

	@BeforeClass
	public static void start() throws Exception {
		int mongoPort = TestServer.freePort();
		mongo = MongoStandInServer.start(mongoPort);
		Map<String, String> settings = new HashMap<>();
		settings.put("STORE_SERVICE.FACTORY", MongoServiceFactory.class.getName());
		settings.put("STORE_SERVICE.MONGO.CONNECTION", "127.0.0.1:" + mongoPort + ":trend");
		TestServer.start(settings);
	}

	@AfterClass
	public static void stop() {
		mongo.shutdownNow();
	}

	private static HashMap<String, String> codes(String section) {
		HashMap<String, String> codes = new HashMap<>();
		codes.put("SECTION", section);
		return codes;
	}

	private static TrendCommander commander() {
		TrendCommander commander = new TrendCommander();
		commander.setServer("127.0.0.1", TestServer.port);
		return commander;
	}

	private static void build() throws InterruptedException {
		TrendCommander commander = commander();
		assertTrue(commander.buildImmediate());
		// Waits at most 30 seconds. The do-while sleeps once before the first isBuilding check,
		// and a build still running at the deadline does not fail here.
		long end = System.currentTimeMillis() + 30000;
		do {
			Thread.sleep(100);
		} while (commander.isBuilding() && System.currentTimeMillis() < end);
	}

	/** "term:weight" of the period holding the hour, then the document count. */
	private static String search(String index, TrendConst.PERIOD period, String hour, String section) {
		TrendSearcher searcher = new TrendSearcher();
		searcher.setServer("127.0.0.1", TestServer.port);
		searcher.addIndexName(index, 1);
		searcher.setPeriod(period);
		searcher.setAnalysisTime(hour);
		if (section != null) {
			searcher.addQuery("SECTION", section);
		}
		List<TermResultItem> terms = searcher.searchTrendResult(TrendConst.SCORE.RISING_BASIC);
		// Weights are truncated to int and the pairs are sorted alphabetically, so result order
		// does not matter. An empty result gives " docs=0".
		return terms.stream().map(t -> t.getTerm() + ":" + (int) t.getWeight()).sorted().collect(Collectors.joining(" "))
				+ " docs=" + searcher.getDocCount();
	}

	@Test
	public void indexUpdateDeleteBuildMergeSearchAndFieldsWorkAsOnLucene() throws Exception {
		TrendIndexer indexer = new TrendIndexer();
		indexer.setServer("127.0.0.1", TestServer.port);
		// The code value "sports local" is split on the space into two SECTION terms, as
		// getFieldTerm shows below.
		assertTrue(indexer.addDocument("DOCID", "d1", DateTimeUtil.getDate("2024050112", "yyyyMMddHH"), "seoul cafe game", "news", codes("sports local")));
		assertTrue(indexer.addDocument("DOCID", "d2", DateTimeUtil.getDate("2024050112", "yyyyMMddHH"), "seoul cafe", "news", codes("sports")));
		assertTrue(indexer.addDocument("DOCID", "d3", DateTimeUtil.getDate("2024043010", "yyyyMMddHH"), "seoul rain", "news", codes("weather")));
		assertTrue(indexer.addDocument("DOCID", "d4", DateTimeUtil.getDate("2024050213", "yyyyMMddHH"), "delete me", "news", codes("sports")));
		// d2 moves to another day: both days are analysed again.
		assertTrue(indexer.updateDocument("DOCID", "d2", DateTimeUtil.getDate("2024050213", "yyyyMMddHH"), "busan beach", "news", codes("travel")));
		assertTrue(indexer.deleteDocument("DOCID", "d4", "news"));
		TrendCommander commander = commander();
		assertTrue(commander.releaseIndexWriter("news", false));
		assertEquals(new HashSet<>(Arrays.asList("SECTION")), commander.getFieldName("news"));
		assertEquals(new HashSet<>(Arrays.asList("sports", "local", "weather", "travel")), commander.getFieldTerm("news", "SECTION"));

		build();
		// Only d1 falls on 2024-05-01, because d2 moved away and d4 was deleted.
		assertEquals("cafe:1 game:1 seoul:1 docs=1", search("news", TrendConst.PERIOD.DAILY, "2024050112", null));
		assertEquals("beach:1 busan:1 docs=1", search("news", TrendConst.PERIOD.DAILY, "2024050213", "travel"));
		// The merges: days into the week (Monday first) and the month, whole and by code.
		assertEquals("beach:1 busan:1 cafe:1 game:1 rain:1 seoul:2 docs=3", search("news", TrendConst.PERIOD.WEEKLY, "2024050212", null));
		assertEquals("cafe:1 game:1 seoul:1 docs=1", search("news", TrendConst.PERIOD.WEEKLY, "2024050212", "sports"));
		// The month is May only, so d3 from April drops out and docs=2.
		assertEquals("beach:1 busan:1 cafe:1 game:1 seoul:1 docs=2", search("news", TrendConst.PERIOD.MONTHLY, "2024050212", null));

		// A rebuild replaces what the merges wrote, it does not add to it.
		assertTrue(commander.reBuildTrend("news"));
		build();
		// The result matches the first build: seoul stays at 2 instead of rising on top of the
		// earlier merge.
		assertEquals("beach:1 busan:1 cafe:1 game:1 rain:1 seoul:2 docs=3", search("news", TrendConst.PERIOD.WEEKLY, "2024050212", null));
	}

	@Test
	public void indexesMadeOnStartAreOnTheStoredFields() {
		List<DBObject> raw = MongoDbProvider.getRawCollection().getIndexInfo();
		// Each index info entry carries its key. The raw collection needs PERIOD then INDEX, and
		// the listing serves as the failure message.
		assertTrue(raw.toString(), raw.stream().anyMatch(i -> i.get("key").equals(new BasicDBObject("PERIOD", 1).append("INDEX", 1))));
		List<DBObject> candidate = MongoDbProvider.getCandidateCollection().getIndexInfo();
		assertTrue(candidate.toString(), candidate.stream().anyMatch(i -> i.get("key").equals(new BasicDBObject("GROUP_NAME", 1).append("INDEX", 1))));
	}

	@Test
	public void rebuildAllFindsTheIndexesOfThisStore() throws Exception {
		TrendIndexer indexer = new TrendIndexer();
		indexer.setServer("127.0.0.1", TestServer.port);
		assertTrue(indexer.addDocument("DOCID", "r1", DateTimeUtil.getDate("2023030309", "yyyyMMddHH"), "spring rain", "rebuilt", codes("weather")));
		build();
		assertEquals("rain:1 spring:1 docs=1", search("rebuilt", TrendConst.PERIOD.DAILY, "2023030309", null));
		// Deletes this index's analysed rows straight from the candidate collection, so the search
		// finds nothing until the rebuild.
		MongoDbProvider.getCandidateCollection().remove(new BasicDBObject("INDEX", "rebuilt"));
		assertEquals(" docs=0", search("rebuilt", TrendConst.PERIOD.DAILY, "2023030309", null));

		// Rebuilding all indexes must still find rebuilt, even though none of its candidate rows
		// are left.
		assertTrue(commander().reBuildAllTrend());
		build();
		assertEquals("rain:1 spring:1 docs=1", search("rebuilt", TrendConst.PERIOD.DAILY, "2023030309", null));
	}
}
