package com.syrovia.trend;

import static com.syrovia.trend.IndexingTest.codes;
import static com.syrovia.trend.IndexingTest.commander;
import static com.syrovia.trend.IndexingTest.hour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.trend.api.TrendIndexer;
import com.syrovia.trend.server.ServerMain;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * Hours queued when the server stops are analysed after the next start, and a normal
 * stop (SIGTERM) commits the documents that were added.
 */
public class QueueRestartTest {
	static void waitForPort() throws Exception {
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket("127.0.0.1", TestServer.port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("server did not start on " + TestServer.port);
	}

	@Test
	public void queuedHoursAreAnalysedAfterARestart() throws Exception {
		File home = TestServer.prepareHome(Map.of("PERIOD_TASK", "HOURLY/DAILY"));
		// the first run: the README's start command in its own process
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-DIN2_HOME=" + home, "-DIN2_SERVER=TREND_SEARCHER", "-cp", System.getProperty("java.class.path"),
				ServerMain.class.getName()).redirectErrorStream(true).redirectOutput(new File(home, "first.log")).start();
		try {
			waitForPort();
			assertTrue(commander().setRunningScheduler(false));
			TrendIndexer indexer = new TrendIndexer();
			indexer.setServer("127.0.0.1", TestServer.port);
			assertTrue(indexer.addDocument("DOCID", "q1", hour("2024050110"), "seoul", "news", codes()));
			assertTrue(indexer.addDocument("DOCID", "q2", hour("2024050111"), "busan", "news", codes()));
		} finally {
			first.destroy();
			first.waitFor();
		}
		assertEquals(2, IndexFiles.docs("RAWINDEX_news").size()); // committed by the stop, not by the client
		// stopped in the middle of a batch: one hour had moved on to the running file
		assertEquals(Arrays.asList("2024050110:news", "2024050111:news"), IndexFiles.queue("queue.wait"));
		Files.write(new File(IndexFiles.base(), "queue.wait").toPath(), Arrays.asList("2024050110:news"));
		Files.write(new File(IndexFiles.base(), "queue.running").toPath(), Arrays.asList("2024050111:news"));

		ServerMain.initProperties();
		ServerMain.RunServer(); // the scheduler's first run is at once
		Set<String> hours = new HashSet<>();
		for (int i = 0; i < 300 && hours.size() < 3; i++) {
			Thread.sleep(50);
			hours.clear();
			IndexFiles.docs("CANDIDATE_INDEX_news").forEach(d -> hours.add(d.get("GROUP_NAME")));
		}
		assertEquals(new HashSet<>(Arrays.asList("2024050110", "2024050111", "20240501")), hours);
	}
}
