/*
 * Drives the scheduler through one in-process server on the Lucene store, started once with all
 * seven periods, week start 2, code subsets for news and a store factory whose merge can be made
 * to fail. The scheduler is paused at start-up, so each test adds documents through the socket
 * indexer and calls build, which starts one analysis and polls until the server is idle. The test
 * then reads CANDIDATE_INDEX_<index> from disk and checks group names, DOC_COUNT, TERM_DF, UIDs
 * and the queue files. Tests share the server, its queue and its store, and each one writes to an
 * index name of its own, so counts do not mix.
 */
package com.syrovia.trend;

import static com.syrovia.trend.IndexingTest.codes;
import static com.syrovia.trend.IndexingTest.commander;
import static com.syrovia.trend.IndexingTest.hour;
import static com.syrovia.trend.IndexingTest.indexer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrovia.trend.api.TrendCommander;
import com.syrovia.trend.service.AbstractAnalysisManager;
import com.syrovia.trend.service.ifile.IFileAnalysisManager;
import com.syrovia.trend.service.ifile.IFileServiceFactory;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.TrendConst;

import java.io.IOException;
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

/** The scheduler on the Lucene store, driven by the commands over the socket. */
public class SchedulerTest {
	/** The Lucene store, whose merges fail while failMerge is set. */
	public static class FailingMergeFactory extends IFileServiceFactory {
		/**
		 * Set on the test thread and read by the thread that runs the merge, so volatile makes the
		 * change visible there without locking.
		 */
		static volatile boolean failMerge;

		/**
		 * Each call gives a new IFileAnalysisManager whose runMerge throws while failMerge is set
		 * and otherwise runs the normal merge; STORE_SERVICE.FACTORY below names this class.
		 */
		@Override
		public AbstractAnalysisManager getAnalysisManager() {
			return new IFileAnalysisManager() {
				@Override
				public int runMerge(Map<String, Set<String>> data, List<TrendConst.PERIOD> periods) throws IOException {
					if (failMerge) {
						throw new IOException("merge failed");
					}
					return super.runMerge(data, periods);
				}
			};
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		IN2TrendProperties.mTestSchedulePeriod = true; // the scheduler's own 10 s test period
		Map<String, String> settings = new HashMap<>();
		settings.put("PERIOD_TASK", "HOURLY/DAILY/WEEKLY/MONTHLY/QUARTERLY/HALFYEARLY/YEARLY");
		settings.put("WEEK_START", "2");
		// Limits news to two code sets, SECTION with PRESS and SECTION alone; these sets come back
		// as the group names checked in the first test.
		settings.put("INDEX_CODE_SUBSET.1", "news:SECTION/PRESS,SECTION");
		settings.put("MAX_CATEGORY_SUBSET_COUNT", "1");
		settings.put("STORE_SERVICE.FACTORY", FailingMergeFactory.class.getName());
		TestServer.start(settings);
		// only buildImmediate runs the analysis, except in schedulerRunsAgainWhenSetRunning
		assertTrue(commander().setRunningScheduler(false));
		// A run may already be under way when the pause arrives, so waiting here keeps it from
		// overlapping the first test's build.
		waitIdle(commander());
	}

	/**
	 * Polls every 50 ms, up to 600 times (about 30 s), and fails the test if a build is still
	 * running after that.
	 */
	static void waitIdle(TrendCommander commander) throws InterruptedException {
		for (int i = 0; i < 600 && commander.isBuilding(); i++) {
			Thread.sleep(50);
		}
		assertFalse("still building", commander.isBuilding());
	}

	/**
	 * buildImmediate is refused while another build runs, as
	 * isBuildingFromBuildImmediateUntilTheMergeEnds shows, so a false here means an earlier build
	 * never finished.
	 */
	static void build() throws InterruptedException {
		TrendCommander commander = commander();
		assertTrue(commander.buildImmediate());
		waitIdle(commander);
	}

	/** Group name -> candidate document of that period in CANDIDATE_INDEX_<index>; one each. */
	static Map<String, Map<String, String>> candidates(String index, String period) throws Exception {
		// A TreeMap keeps the group names sorted; the assertNull on put fails when one period
		// holds two documents for the same group, for example an old one left beside its
		// replacement.
		Map<String, Map<String, String>> byGroup = new TreeMap<>();
		for (Map<String, String> doc : IndexFiles.docs("CANDIDATE_INDEX_" + index)) {
			if (doc.get("PERIOD_TYPE").equals(period)) {
				assertNull("two documents for " + doc.get("GROUP_NAME"), byGroup.put(doc.get("GROUP_NAME"), doc));
			}
		}
		return byGroup;
	}

	static Set<String> set(String... values) {
		return new HashSet<>(Arrays.asList(values));
	}

	/**
	 * Collects the UID of each document, so two builds can be compared to see whether a group's
	 * document was written again.
	 */
	static Set<String> uids(Map<String, Map<String, String>> docs) {
		Set<String> uids = new HashSet<>();
		docs.values().forEach(d -> uids.add(d.get("UID")));
		return uids;
	}

	@Test
	public void eachQueuedHourBecomesOneDocumentForTheHourAndOneForEachCodeCombination() throws Exception {
		// In the hour 2024050110 the sports group holds n1 and n2, so its DOC_COUNT is 2 and
		// seoul, found in both, gets 2.0 in TERM_DF.
		assertTrue(indexer().addDocument("DOCID", "n1", hour("2024050110"), "seoul cafe game", "news",
				codes("SECTION", "sports local", "PRESS", "daily")));
		assertTrue(indexer().addDocument("DOCID", "n2", hour("2024050110"), "seoul tower", "news",
				codes("SECTION", "sports")));
		// n3 has PRESS but no SECTION, and neither news code set is PRESS alone, so its hour gives
		// only the plain group 2024050111.
		assertTrue(indexer().addDocument("DOCID", "n3", hour("2024050111"), "busan", "news", codes("PRESS", "weekly")));
		// blog is not named by INDEX_CODE_SUBSET: every code set of up to MAX_CATEGORY_SUBSET_COUNT (1) codes
		assertTrue(indexer().addDocument("DOCID", "b1", hour("2024050110"), "seoul", "blog",
				codes("SECTION", "sports", "PRESS", "daily")));
		build();

		Map<String, Map<String, String>> news = candidates("news", "HOURLY");
		// news: the code sets SECTION/PRESS and SECTION only; n3 has no SECTION
		assertEquals(set("2024050110", "2024050111", "2024050110^SECTION^sports", "2024050110^SECTION^local",
				"2024050110^PRESS^daily^SECTION^sports", "2024050110^PRESS^daily^SECTION^local"), news.keySet());
		Map<String, String> sports = news.get("2024050110^SECTION^sports");
		assertEquals("2", sports.get("DOC_COUNT"));
		assertEquals(set("seoul:2.0", "cafe:1.0", "game:1.0", "tower:1.0"), set(sports.get("TERM_DF").split("\\^")));
		assertEquals("1", news.get("2024050110^SECTION^local").get("DOC_COUNT"));
		// With at most one code per set, blog gets SECTION^sports and PRESS^daily but no group
		// that joins the two.
		assertEquals(set("2024050110", "2024050110^SECTION^sports", "2024050110^PRESS^daily"),
				candidates("blog", "HOURLY").keySet());
	}

	@Test
	public void mergesBuildEveryUpperPeriodAndReplaceTheirOlderDocuments() throws Exception {
		// Sunday 2024-06-30 23h and Monday 2024-07-01 0h: a week, month, quarter and half apart
		assertTrue(indexer().addDocument("DOCID", "m1", hour("2024063023"), "seoul", "merge", codes()));
		assertTrue(indexer().addDocument("DOCID", "m2", hour("2024070100"), "seoul busan", "merge", codes()));
		build();
		// Rows with two names hold one document per group, so the first group's TERM_DF is
		// seoul:1.0; the YEARLY row has one group holding m1 and m2, so seoul:2.0 and busan:1.0.
		String[][] expected = { { "DAILY", "20240630", "20240701" }, { "WEEKLY", "2024W26", "2024W27" },
				{ "MONTHLY", "2024M06", "2024M07" }, { "QUARTERLY", "2024Q2", "2024Q3" },
				{ "HALFYEARLY", "2024H1", "2024H2" }, { "YEARLY", "2024" } };
		for (String[] e : expected) {
			Map<String, Map<String, String>> docs = candidates("merge", e[0]);
			assertEquals(e[0], set(Arrays.copyOfRange(e, 1, e.length)), docs.keySet());
			assertEquals(e.length == 3 ? "seoul:1.0" : "seoul:2.0^busan:1.0", docs.get(e[1]).get("TERM_DF"));
		}

		// Records the year document's UIDs before m3 arrives; the later disjoint check shows the
		// 2024 document was written again rather than kept.
		Set<String> before = uids(candidates("merge", "YEARLY"));
		assertTrue(indexer().addDocument("DOCID", "m3", hour("2024070105"), "seoul", "merge", codes()));
		build();
		// m3 at 05h falls in the same day and Monday-started week as m2, so both groups count 2
		// while the year counts all three documents.
		assertEquals("2", candidates("merge", "DAILY").get("20240701").get("DOC_COUNT"));
		assertEquals("2", candidates("merge", "WEEKLY").get("2024W27").get("DOC_COUNT"));
		Map<String, Map<String, String>> year = candidates("merge", "YEARLY");
		assertEquals("3", year.get("2024").get("DOC_COUNT"));
		assertEquals("seoul:3.0^busan:1.0", year.get("2024").get("TERM_DF"));
		assertTrue(Collections.disjoint(before, uids(year)));
	}

	@Test
	public void isBuildingFromBuildImmediateUntilTheMergeEnds() throws Exception {
		// Thirty consecutive hours from 2024-08-01 00h: 24 on the first day and 6 on the second,
		// so 30 hourly groups and two daily groups, and enough work for the build to still be
		// running when the next lines check it.
		for (int h = 0; h < 30; h++) {
			assertTrue(indexer().addDocument("DOCID", "busy" + h, new Date(hour("2024080100").getTime() + h * 3600000L),
					"seoul word" + h, "busy", codes()));
		}
		TrendCommander commander = commander();
		assertTrue(commander.buildImmediate());
		assertTrue(commander.isBuilding());
		assertFalse("a second build while the first runs", commander.buildImmediate());
		waitIdle(commander);
		assertEquals(30, candidates("busy", "HOURLY").size());
		assertEquals(set("20240801", "20240802"), candidates("busy", "DAILY").keySet());
		// The running file is removed once its batch is done, so a leftover file would mean the
		// batch never completed.
		assertFalse(IndexFiles.base().toPath().resolve("queue.running").toFile().exists());
	}

	@Test
	public void aBatchWhoseMergeFailedIsAnalysedAgainByTheNextRun() throws Exception {
		assertTrue(indexer().addDocument("DOCID", "f1", hour("2024100110"), "seoul", "failed", codes()));
		FailingMergeFactory.failMerge = true;
		try {
			// The finally resets the flag even when build fails, so later tests' merges run
			// normally.
			build();
		} finally {
			FailingMergeFactory.failMerge = false;
		}
		assertTrue(candidates("failed", "YEARLY").isEmpty());
		assertTrue(indexer().addDocument("DOCID", "g1", hour("2024100111"), "busan", "later", codes()));
		// This build analyses the new later hour and also the failed hour still queued from the
		// last run, so both indexes get their 2024 document.
		build();
		assertEquals(set("2024"), candidates("failed", "YEARLY").keySet());
		assertEquals(set("2024"), candidates("later", "YEARLY").keySet());
		assertFalse(IndexFiles.base().toPath().resolve("queue.running").toFile().exists());
	}

	@Test
	public void anHourWhoseOnlyDocumentWasDeletedBeforeItsAnalysisLeavesNothingQueued() throws Exception {
		assertTrue(indexer().addDocument("DOCID", "v1", hour("2024110110"), "seoul", "vanished", codes()));
		// The only document of this index is deleted before any build, so its queued hour finds
		// nothing; the kept index shares that hour and still has a document.
		assertTrue(indexer().deleteDocument("DOCID", "v1", "vanished"));
		assertTrue(indexer().addDocument("DOCID", "k1", hour("2024110110"), "busan", "kept", codes()));
		build();
		assertEquals(set("2024"), candidates("kept", "YEARLY").keySet());
		assertEquals(Collections.emptyList(), IndexFiles.queue("queue.wait"));
	}

	@Test
	public void anHourOfAnIndexThatDoesNotExistIsNotQueuedAgain() throws Exception {
		assertTrue(indexer().addDocument("DOCID", "q1", hour("2024120110"), "seoul", "q", codes()));
		// Queues an hour for an index that has no store; after the build that entry must not be
		// written back to queue.wait.
		assertTrue(commander().reBuildTrend("missing", Arrays.asList(hour("2024070110"))));
		build();
		assertEquals(set("2024"), candidates("q", "YEARLY").keySet());
		assertEquals(Collections.emptyList(), IndexFiles.queue("queue.wait"));
	}

	@Test
	public void schedulerRunsAgainWhenSetRunning() throws Exception {
		assertTrue(indexer().addDocument("DOCID", "p1", hour("2024090110"), "seoul", "periodic", codes()));
		TrendCommander commander = commander();
		assertTrue(commander.setRunningScheduler(true));
		try {
			// Polls every 50 ms for up to 20 s, longer than the 10 s test period set in
			// startServer, and reads the store from disk on each check.
			for (int i = 0; i < 400 && candidates("periodic", "YEARLY").isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertEquals(set("2024"), candidates("periodic", "YEARLY").keySet());
		} finally {
			// Pausing again and waiting here hands control of the analysis back to build for the
			// tests that follow.
			assertTrue(commander.setRunningScheduler(false));
			waitIdle(commander);
		}
	}

	@Test
	public void rebuildQueuesTheIndexHoursAgain() throws Exception {
		assertTrue(indexer().addDocument("DOCID", "r1", hour("2024050110"), "seoul", "rebuild", codes()));
		assertTrue(indexer().addDocument("DOCID", "r2", hour("2024050211"), "busan", "rebuild", codes()));
		build();
		Map<String, Map<String, String>> first = candidates("rebuild", "HOURLY");
		TrendCommander commander = commander();

		// Queue entries are written as hour:index; a rebuild of an index queues every hour that
		// holds its documents.
		assertTrue(commander.reBuildTrend("rebuild"));
		assertEquals(set("2024050110:rebuild", "2024050211:rebuild"), set(IndexFiles.queue("queue.wait").toArray(new String[0])));
		build();
		Map<String, Map<String, String>> second = candidates("rebuild", "HOURLY");
		assertEquals(first.keySet(), second.keySet());
		// Same group names with no shared UID shows that every hourly document of the index was
		// written again.
		assertTrue(Collections.disjoint(uids(first), uids(second)));

		// A date half an hour into 2024050211 queues just that hour, so only its document gets a
		// new UID in the next build and the other keeps its old one.
		assertTrue(commander.reBuildTrend("rebuild", Arrays.asList(new Date(hour("2024050211").getTime() + 1800000))));
		assertEquals(Arrays.asList("2024050211:rebuild"), IndexFiles.queue("queue.wait"));
		build();
		Map<String, Map<String, String>> third = candidates("rebuild", "HOURLY");
		assertEquals(second.get("2024050110").get("UID"), third.get("2024050110").get("UID"));
		assertFalse(second.get("2024050211").get("UID").equals(third.get("2024050211").get("UID")));

		// an index whose documents were all deleted has no hour to queue
		assertTrue(indexer().addDocument("DOCID", "g1", hour("2024050312"), "seoul", "gone", codes()));
		assertTrue(commander.releaseIndexWriter("gone", false));
		build();
		assertTrue(indexer().deleteDocument("DOCID", "g1", "gone"));
		assertTrue(commander.releaseIndexWriter("gone", true));
		assertTrue(commander.reBuildTrend("gone"));

		assertTrue(indexer().addDocument("DOCID", "o1", hour("2024050312"), "seoul", "rebuild2", codes()));
		build();
		assertTrue(commander.reBuildAllTrend());
		// containsAll rather than equals, because the queue also holds the hours of every other
		// index on this server.
		assertTrue(IndexFiles.queue("queue.wait").containsAll(Arrays.asList("2024050110:rebuild", "2024050211:rebuild",
				"2024050312:rebuild2")));
		// Drains the queue so the entries left by reBuildAllTrend are analysed.
		build();
	}
}
