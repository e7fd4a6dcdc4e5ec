/*
 * Starts a server with the shipped settings unchanged, adds one document with two code fields over
 * the socket, then expects the commander to report exactly those two field names for index news.
 */
package com.syrovia.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.trend.api.TrendCommander;
import com.syrovia.trend.api.TrendIndexer;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerRoundTripTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start(Collections.emptyMap());
	}

	@Test
	public void addedDocumentsCodeFieldsComeBackThroughTheSocket() {
		TrendIndexer indexer = new TrendIndexer();
		indexer.setServer("127.0.0.1", TestServer.port);
		HashMap<String, String> codes = new HashMap<>();
		codes.put("SECTION", "sports");
		codes.put("PRESS", "daily");
		// The date is the current time; only the field names are read back, so the hour does not
		// matter here.
		assertTrue(indexer.addDocument("DOCID", "doc1", new Date(), "seoul cafe game", "news", codes));

		TrendCommander commander = new TrendCommander();
		commander.setServer("127.0.0.1", TestServer.port);
		assertEquals(new HashSet<>(Arrays.asList("SECTION", "PRESS")), commander.getFieldName("news"));
	}
}
