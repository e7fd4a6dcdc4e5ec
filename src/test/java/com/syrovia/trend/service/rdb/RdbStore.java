package com.syrovia.trend.service.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.trend.TestServer;
import com.syrovia.trend.api.TrendCommander;
import com.syrovia.trend.api.TrendIndexer;
import com.syrovia.trend.api.TrendSearcher;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.util.TrendConst.PERIOD;
import com.syrovia.trend.util.TrendConst.SCORE;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

/** What the RDB store tests share: the shipped Hibernate file on a free port, the socket clients, the round trip. */
class RdbStore {
	static String jdbcUrl;

	/** A copy of the shipped conf/hibernate-*.cfg.xml that reaches H2 on the given port. */
	static String hibernateFile(String shipped, String shippedPort, int port) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("conf", shipped)), StandardCharsets.UTF_8);
		File f = File.createTempFile("hibernate", ".cfg.xml");
		Files.write(f.toPath(), xml.replace("localhost:" + shippedPort, "localhost:" + port).getBytes(StandardCharsets.UTF_8));
		return f.getAbsolutePath();
	}

	static TrendCommander commander() {
		TrendCommander c = new TrendCommander();
		c.setServer("127.0.0.1", TestServer.port);
		return c;
	}

	static boolean index(String action, String id, String hour, String text, String... codes) throws Exception {
		TrendIndexer indexer = new TrendIndexer();
		indexer.setServer("127.0.0.1", TestServer.port);
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < codes.length; i += 2)
			map.put(codes[i], codes[i + 1]);
		if (action.equals("D"))
			return indexer.deleteDocument("DOCID", id, "news");
		java.util.Date date = new SimpleDateFormat("yyyyMMddHH").parse(hour);
		return action.equals("I") ? indexer.addDocument("DOCID", id, date, text, "news", map)
				: indexer.updateDocument("DOCID", id, date, text, "news", map);
	}

	/** The terms found, "term:weight" joined by spaces in result order. */
	static String search(PERIOD period, String hour, boolean dynamic, String... codes) {
		TrendSearcher searcher = new TrendSearcher();
		searcher.setServer("127.0.0.1", TestServer.port);
		searcher.addIndexName("news", 1);
		searcher.setPeriod(period);
		searcher.setAnalysisTime(hour);
		searcher.setDynamicMerge(dynamic);
		for (int i = 0; i < codes.length; i += 2)
			searcher.addQuery(codes[i], codes[i + 1]);
		List<TermResultItem> terms = searcher.searchTrendResult(SCORE.RISING_BASIC);
		StringBuilder b = new StringBuilder();
		for (TermResultItem t : terms)
			b.append(b.length() == 0 ? "" : " ").append(t.getTerm()).append(':').append((int) t.getWeight());
		return b.toString();
	}

	/**
	 * Has the scheduler run now (once a run in work ends) and waits, bounded, until the search gives
	 * what is expected. A run's upper periods are written in one transaction after its lower ones.
	 */
	static void buildAndExpect(String expected, Supplier<String> search) throws Exception {
		for (int i = 0; i < 100 && !commander().buildImmediate(); i++)
			Thread.sleep(100);
		String got = search.get();
		for (int i = 0; i < 100 && !expected.equals(got); i++) {
			Thread.sleep(200);
			got = search.get();
		}
		assertEquals(expected, got);
	}

	static void sql(String statement) throws Exception {
		try (Connection c = DriverManager.getConnection(jdbcUrl, "sa", ""); Statement st = c.createStatement()) {
			st.executeUpdate(statement);
		}
	}

	/** Index, fields, analysis and merges, search, update and delete, rebuild: as on the Lucene store. */
	static void roundTrip() throws Exception {
		assertTrue(index("I", "d1", "2024050110", "seoul cafe game", "SECTION", "sports"));
		assertTrue(index("I", "d2", "2024050111", "seoul cafe busan", "SECTION", "local", "PRESS", "daily"));
		assertEquals(new HashSet<>(Arrays.asList("SECTION", "PRESS")), commander().getFieldName("news"));
		assertEquals(new HashSet<>(Arrays.asList("sports", "local")), commander().getFieldTerm("news", "SECTION"));

		// the WEEKLY and MONTHLY rows come from runMerge's own transaction
		buildAndExpect("cafe:2 seoul:2 busan:1 game:1", () -> search(PERIOD.MONTHLY, "2024050112", false));
		assertEquals("cafe:2 seoul:2 busan:1 game:1", search(PERIOD.WEEKLY, "2024050112", false));
		assertEquals("cafe:2 seoul:2 busan:1 game:1", search(PERIOD.DAILY, "2024050112", false));
		assertEquals("cafe:1 game:1 seoul:1", search(PERIOD.DAILY, "2024050112", false, "SECTION", "sports"));

		assertTrue(index("U", "d1", "2024050110", "tokyo train", "SECTION", "sports"));
		assertTrue(index("D", "d2", null, null));
		buildAndExpect("tokyo:1 train:1", () -> search(PERIOD.MONTHLY, "2024050112", false));
		assertEquals("tokyo:1 train:1", search(PERIOD.DAILY, "2024050112", false));
		assertEquals("", search(PERIOD.DAILY, "2024050112", false, "SECTION", "local"));

		sql("DELETE FROM CANDIDATE_INDEX");
		assertEquals("", search(PERIOD.MONTHLY, "2024050112", false));
		assertTrue(commander().reBuildTrend("news"));
		buildAndExpect("tokyo:1 train:1", () -> search(PERIOD.MONTHLY, "2024050112", false));

		sql("DELETE FROM CANDIDATE_INDEX");
		assertTrue(commander().reBuildAllTrend());
		buildAndExpect("tokyo:1 train:1", () -> search(PERIOD.MONTHLY, "2024050112", false));
	}
}
