package com.syrovia.trend.util.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrovia.taskscheduler.TaskRunner;
import com.syrovia.trend.TestServer;
import com.syrovia.trend.api.TrendCommander;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped task XML and sample source tables (conf/) against a server started by TestServer. */
public class TrendRawIndexTaskTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start(Collections.emptyMap());
	}

	/** Source DB "mem:name" from the sample script, and the sample task XML pointed at it and at index name. */
	private static File task(String name, Connection db) throws Exception {
		db.createStatement().execute("RUNSCRIPT FROM '" + new File(TestServer.home, "conf/trend_raw_index_h2.sql") + "'");
		String xml = new String(Files.readAllBytes(new File(TestServer.home, "conf/trend_raw_index_task.xml").toPath()), StandardCharsets.UTF_8)
				.replace("jdbc:h2:./trendsrc", "jdbc:h2:mem:" + name)
				.replace("<TREND.PORT>17000<", "<TREND.PORT>" + TestServer.port + "<")
				.replace("<TREND.INDEX_NAME>news<", "<TREND.INDEX_NAME>" + name + "<");
		File f = new File(TestServer.home, name + ".xml");
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static Connection db(String name) throws Exception {
		return DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "");
	}

	/** Committed raw documents of the index: key -> "PERIOD CNT". */
	private static Map<String, String> committed(String name) throws Exception {
		Map<String, String> docs = new TreeMap<>();
		try (IndexReader r = IndexReader.open(FSDirectory.open(new File(TestServer.home, "index/RAWINDEX_" + name)))) {
			for (int i = 0; i < r.maxDoc(); i++) {
				if (!r.isDeleted(i)) {
					assertEquals(null, docs.put(r.document(i).get("DOC_ID"), r.document(i).get("PERIOD") + " " + r.document(i).get("CNT")));
				}
			}
		}
		return docs;
	}

	@Test
	public void batchIndexesEveryRowWithDateContentAndCodes() throws Exception {
		try (Connection db = db("batch")) {
			File xml = task("batch", db);
			// a row with an empty date is refused and the rows after it are indexed
			db.createStatement().execute("INSERT INTO NEWS VALUES ('n0', '', 'No date', 'cafe', 'life', 'daily'), "
					+ "('n4', '20240501130000', 'Late', 'river', 'life', 'daily')");
			assertTrue(TaskRunner.runTask(xml, "BATCH", null));
		}
		Map<String, String> docs = committed("batch");
		assertEquals(new HashSet<>(Arrays.asList("n1", "n2", "n3", "n4")), docs.keySet());
		// date by its pattern; TITLE and BODY kept apart ("night" and "seoul", not "nightseoul")
		assertEquals(new HashSet<>(Arrays.asList("2024050111", "game", "night", "seoul", "met", "fans")),
				new HashSet<>(Arrays.asList(docs.get("n2").split(" "))));
		TrendCommander commander = new TrendCommander();
		commander.setServer("127.0.0.1", TestServer.port);
		assertEquals(new HashSet<>(Arrays.asList("life", "sports", "economy")), commander.getFieldTerm("batch", "SECTION"));
	}

	@Test
	public void incrementalAddsUpdatesDeletesByStatusAndEmptiesTheQueue() throws Exception {
		try (Connection db = db("incr")) {
			File xml = task("incr", db);
			db.createStatement().execute("INSERT INTO NEWS VALUES ('n0', '', 'No date', 'cafe', 'life', 'daily')");
			db.createStatement().execute("INSERT INTO NEWS_QUEUE(DOC_ID, STATUS) VALUES "
					+ "('n0', 'I'), ('n1', 'I'), ('n2', 'I'), ('n1', 'U'), ('n2', 'D'), ('n3', 'X')");
			assertTrue(TaskRunner.runTask(xml, "INCREMENTAL", null));
			ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM NEWS_QUEUE");
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
		// n0 refused (no date), n1 once (updated, not added twice), n2 deleted, n3's unknown status indexes nothing
		assertEquals(Collections.singleton("n1"), committed("incr").keySet());
	}

	@Test
	public void trendInfoWithoutIndexNameIsNotRun() throws Exception {
		try (Connection db = db("noname")) {
			File xml = task("noname", db);
			Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
					.replace("<TREND.INDEX_NAME>noname</TREND.INDEX_NAME>", "").getBytes(StandardCharsets.UTF_8));
			assertFalse(TaskRunner.runTask(xml, "BATCH", null));
		}
	}
}
