package com.syrovia.trend.service.rdb;

import static com.syrovia.trend.service.rdb.RdbStore.buildAndExpect;
import static com.syrovia.trend.service.rdb.RdbStore.commander;
import static com.syrovia.trend.service.rdb.RdbStore.index;
import static com.syrovia.trend.service.rdb.RdbStore.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.trend.TestServer;
import com.syrovia.trend.util.TrendConst.PERIOD;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/** The H2 store: H2ServiceFactory starts the H2 TCP server and makes the schema. */
public class H2StoreTest {
	@BeforeClass
	public static void startServer() throws Exception {
		int h2Port = TestServer.freePort();
		Map<String, String> settings = new HashMap<>();
		settings.put("STORE_SERVICE.FACTORY", "com.syrovia.trend.service.rdb.h2.H2ServiceFactory");
		settings.put("STORE_SERVICE.HIBERNATE", RdbStore.hibernateFile("hibernate-h2.cfg.xml", "19092", h2Port));
		settings.put("STORE_SERVICE.H2_OPTION", "-tcpPort " + h2Port + " -ifNotExists -baseDir ${IN2_HOME}/db");
		TestServer.start(settings);
		RdbStore.jdbcUrl = "jdbc:h2:tcp://localhost:" + h2Port + "/trend";
	}

	@Test
	public void roundTrip() throws Exception {
		RdbStore.roundTrip();
	}

	/**
	 * Code filters in mergeRaw (one EXISTS a code, all bound), upper merges of several detail rows
	 * read back by uid, and field-name requests that must not keep the socket threads' connections.
	 */
	@Test
	public void codeFiltersAndUpperMergesOfSeveralDays() throws Exception {
		assertTrue(index("I", "e1", "2023030110", "alpha", "SECTION", "sports", "PRESS", "daily"));
		assertTrue(index("I", "e2", "2023030111", "beta", "SECTION", "sports"));
		assertTrue(index("I", "e3", "2023030112", "gamma", "PRESS", "daily"));
		assertTrue(index("I", "e4", "2023030210", "alpha delta", "SECTION", "sports", "PRESS", "daily"));
		ExecutorService pool = Executors.newFixedThreadPool(30);
		Callable<Set<String>> fields = () -> commander().getFieldName("news");
		List<Future<Set<String>>> answers = pool.invokeAll(java.util.Collections.nCopies(30, fields));
		pool.shutdown();
		for (Future<Set<String>> f : answers)
			assertEquals(new HashSet<>(Arrays.asList("SECTION", "PRESS")), f.get());

		buildAndExpect("alpha:2 beta:1 delta:1", () -> search(PERIOD.MONTHLY, "2023030112", false, "SECTION", "sports"));
		assertEquals("alpha:2 delta:1", search(PERIOD.WEEKLY, "2023030112", false, "SECTION", "sports", "PRESS", "daily"));
		assertEquals("alpha:1", search(PERIOD.DAILY, "2023030112", true, "SECTION", "sports", "PRESS", "daily"));
		assertEquals("alpha:1 gamma:1", search(PERIOD.DAILY, "2023030112", true, "PRESS", "daily"));
	}

	/** A key that is not stored is inserted by an update, and its delete finds nothing to do. */
	@Test
	public void updateOfANewKeyStoresItAndDeleteOfAnUnknownKeySucceeds() throws Exception {
		assertTrue(index("U", "n1", "2022010110", "oslo fjord", "SECTION", "travel"));
		assertTrue(index("D", "nosuch", null, null));
		assertTrue(commander().getFieldTerm("news", "SECTION").contains("travel"));
		buildAndExpect("fjord:1 oslo:1", () -> search(PERIOD.DAILY, "2022010112", false));
		assertTrue(index("D", "n1", null, null)); // the round trip expects only its own codes
	}
}
