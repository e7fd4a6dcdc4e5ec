/*
 * Builds one server home with all periods, a news dictionary instance that inherits the defaults,
 * extra dictionary lines, a cross-word index and two stop-word classes, then indexes five news
 * documents and four pre-analysed opts documents and waits for their analysis. Each test then
 * searches through TrendSearcher objects made by searcher and checks weights, document counts,
 * ranks and scores against counts worked out from that data. The static commander is shared by the
 * setup and the tests. Some tests change server state: stop-word files, the scheduler pause and a
 * late document.
 */
package com.syrovia.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrovia.tms3.languageanalyzer.RawStream;
import com.syrovia.trend.api.TrendCommander;
import com.syrovia.trend.api.TrendIndexer;
import com.syrovia.trend.api.TrendSearcher;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.server.ServerMain;
import com.syrovia.trend.util.TrendConst.PERIOD;
import com.syrovia.trend.util.TrendConst.SCORE;
import com.syrovia.trend.util.UserStopWordPattern;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trend search over the socket on the Lucene store, after documents are indexed and analysed:
 * index "news" (plain text, SECTION codes) on 2024-05-01/02 and index "opts" (pre-analysed, for
 * the term options) on 2024-06-01 10h.
 */
public class TrendSearchTest {
	/**
	 * Named by USER_STOPWORD_PATTERN_CLASSNAME: zzfoo stays in a plain search and is dropped only
	 * once stop words are on.
	 */
	public static class UserStop implements UserStopWordPattern {
		public boolean isPatternStopWord(String term, String name) {
			return term.startsWith("zz");
		}
	}

	/**
	 * Named by USER_ANALYSIS_STOPWORD_PATTERN_CLASSNAME: xxbar of opts is missing even from a
	 * plain search.
	 */
	public static class AnalysisStop implements UserStopWordPattern {
		public boolean isPatternStopWord(String term, String name) {
			return term.startsWith("xx") && name.equals("opts");
		}
	}

	static TrendCommander commander = new TrendCommander();

	@BeforeClass
	public static void startIndexAndBuild() throws Exception {
		Map<String, String> s = new HashMap<>();
		s.put("PERIOD_TASK", "HOURLY/DAILY/WEEKLY/MONTHLY/QUARTERLY/HALFYEARLY/YEARLY");
		s.put("DIC.INSTANCE.1", "news");
		s.put("DIC.INSTANCE.news.PATH", "dic/news");
		s.put("DIC.INSTANCE.news.USE_INHERIT", "true");
		s.put("DIC.ENG_KOR_DIC_PATH", "dic/engkor");
		s.put("USER_STOPWORD_PATTERN_CLASSNAME", UserStop.class.getName());
		s.put("USER_ANALYSIS_STOPWORD_PATTERN_CLASSNAME", AnalysisStop.class.getName());
		File home = TestServer.prepareHome(s);
		// Lines appended to the default dictionaries; dictionaryOptionsDropAndMergeTerms expects
		// each of them to act only when its option is on.
		append(home, "dic/stopword.txt", "the");
		append(home, "dic/synonym.txt", "car,auto");
		append(home, "dic/replace.txt", "phone,cellphone");
		append(home, "dic/weight_term.txt", "game,3");
		new File(home, "dic/news").mkdir();
		// Gives every dictionary file of the news instance a header line; only its stopword file
		// then gets an entry, busan.
		for (String f : new String[] { "stopword.txt", "user_stopword.txt", "synonym.txt", "replace.txt", "weight_term.txt" }) {
			append(home, "dic/news/" + f, "# header");
		}
		append(home, "dic/news/stopword.txt", "busan");
		// the cross-word dictionary: a Lucene index with fields key and values
		try (IndexWriter w = new IndexWriter(FSDirectory.open(new File(home, "dic/engkor")),
				new IndexWriterConfig(Version.LUCENE_36, new WhitespaceAnalyzer(Version.LUCENE_36)))) {
			Document d = new Document();
			d.add(new Field("key", "computer", Field.Store.YES, Field.Index.NOT_ANALYZED));
			d.add(new Field("values", "컴퓨터", Field.Store.YES, Field.Index.NO));
			w.addDocument(d);
		}
		ServerMain.initProperties();
		ServerMain.RunServer();
		// Stops polling once the port answers; setup carries on even if it never does, and the
		// later searches then fail.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", TestServer.port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		commander.setServer("127.0.0.1", TestServer.port);

		TrendIndexer indexer = new TrendIndexer();
		indexer.setServer("127.0.0.1", TestServer.port);
		String[][] news = { { "2024050110", "seoul cafe game", "sports" }, { "2024050111", "seoul cafe", "local" },
				{ "2024050210", "seoul game game busan", "sports" }, { "2024050211", "busan game cafe", "sports local" },
				{ "2024050212", "busan busan game", "local" } };
		for (String[] n : news) {
			HashMap<String, String> codes = new HashMap<>();
			codes.put("SECTION", n[2]);
			assertTrue(indexer.addDocument("DOCID", n[0], date(n[0]), n[1], "news", codes));
		}
		// Pre-analysed texts, each word tagged N; weights count documents: game is in o0 to o2, so
		// 3, and samsung in all four.
		String[] opts = { "the car auto phone cellphone computer 컴퓨터 카페 까페 seoul_cafe cafe_seoul samsung samsong zzfoo xxbar busan game",
				"car auto computer 카페 samsung samsong game seoul_cafe", "car samsung samsong game", "samsung" };
		for (int i = 0; i < opts.length; i++) {
			RawStream raw = RawStream.deserialze("8\t" + opts[i].replace(" ", "|N ") + "|N");
			assertTrue(indexer.addDocument("DOCID", "o" + i, date("2024060110"), raw, "opts", new HashMap<>()));
		}
		assertTrue(commander.releaseIndexWriter("news", false));
		assertTrue(commander.releaseIndexWriter("opts", false));
		assertTrue(commander.buildImmediate());
		// Waits up to 60 s until no build is running and the yearly search over news and opts sees
		// all 9 documents, 5 news and 4 opts.
		long end = System.currentTimeMillis() + 60000;
		TrendSearcher all = searcher("2024050212", PERIOD.YEARLY);
		all.addIndexName("opts", 1);
		while ((commander.isBuilding() || all.searchTrendResult(SCORE.RISING_BASIC).isEmpty() || all.getDocCount() != 9)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	static void append(File home, String file, String line) throws Exception {
		Files.write(new File(home, file).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/**
	 * Parsed in the default time zone, the same way the hour names are read back in these tests.
	 */
	static java.util.Date date(String hour) throws Exception {
		return new SimpleDateFormat("yyyyMMddHH").parse(hour);
	}

	static TrendSearcher searcher(String time, PERIOD period) {
		TrendSearcher ts = new TrendSearcher();
		ts.setServer("127.0.0.1", TestServer.port);
		// Times in June 2024 search opts, others news, each with weight 1; other indexes are added
		// by the tests.
		ts.addIndexName(time.startsWith("202406") ? "opts" : "news", 1);
		ts.setPeriod(period);
		ts.setAnalysisTime(time);
		ts.setMaxResult(50);
		return ts;
	}

	/**
	 * A LinkedHashMap keeps the result order, so keySet gives the terms in rank order.
	 */
	static Map<String, TermResultItem> byTerm(List<TermResultItem> items) {
		Map<String, TermResultItem> m = new LinkedHashMap<>();
		for (TermResultItem t : items) {
			m.put(t.getTerm(), t);
		}
		return m;
	}

	static Map<String, Double> weights(TrendSearcher ts) {
		Map<String, Double> m = new LinkedHashMap<>();
		for (TermResultItem t : ts.searchTrendResult(SCORE.RISING_BASIC)) {
			m.put(t.getTerm(), t.getWeight());
		}
		return m;
	}

	/**
	 * Puts every field of each item in one string, so two result lists compare exactly.
	 */
	static String shown(List<TermResultItem> items) {
		StringBuilder b = new StringBuilder();
		for (TermResultItem t : items) {
			b.append(t.getTerm()).append(' ').append(t.getWeight()).append(' ').append(t.getScore()).append(' ')
					.append(t.getRank()).append(' ').append(t.getBeforeRank()).append(' ').append(t.getDf()).append('\n');
		}
		return b.toString();
	}

	@Test
	public void everyPeriodAndScoreGivesTheTermsOfThatPeriod() {
		// Documents per period ordinal at 2024050212: hourly 1, daily 3 (the three May 2
		// documents), weekly and up all 5.
		int[] docs = { 1, 3, 5, 5, 5, 5, 5 };
		for (PERIOD p : PERIOD.values()) {
			TrendSearcher ts = searcher("2024050212", p);
			for (SCORE s : SCORE.values()) {
				// one searcher for all scores: each search gives only its own terms
				List<TermResultItem> r = ts.searchTrendResult(s);
				assertEquals(p + " " + s, docs[p.ordinal()], ts.getDocCount());
				assertEquals(p + " " + s, p == PERIOD.HOURLY ? 2 : 4, r.size());
				// Weight counts documents, not occurrences: daily game is 3 although 2024050210
				// holds it twice, and weekly adds 2024050110 for 4.
				assertEquals(p + " " + s, p == PERIOD.HOURLY ? 1 : p == PERIOD.DAILY ? 3 : 4, (int) byTerm(r).get("game").getWeight());
			}
		}
		TermResultItem busan = byTerm(searcher("2024050212", PERIOD.DAILY).searchTrendResult(SCORE.RISING_BASIC)).get("busan");
		assertEquals(1, busan.getRank());
		assertEquals(3, busan.getDf());

		// against 2024-05-01 (seoul 2, cafe 2, game 1): game has weight 3 now and 1 before
		TrendSearcher ts = searcher("2024050212", PERIOD.DAILY);
		ts.setDepend(1);
		// By SCORE order: basic 3 - 1 = 2, ratio 3 / 3 = 1, sudden 3/3 - 1/2 = 0.5; game ranked
		// third on May 1, hence its before rank of 3.
		double[] game = { 2, 3, 1, 0.5 };
		for (SCORE s : SCORE.values()) {
			List<TermResultItem> r = ts.searchTrendResult(s);
			assertEquals(s.name(), game[s.ordinal()], byTerm(r).get("game").getScore(), 1e-9);
			assertEquals(3, byTerm(r).get("game").getBeforeRank());
			if (s == SCORE.RISING_SUDDEN) {
				// sorted by score: busan 1 - 0 - 0, game 0.5, cafe and seoul 1/3 - 2/2
				assertEquals(Arrays.asList("busan", "game", "cafe", "seoul"), Arrays.asList(byTerm(r).keySet().toArray()));
			}
		}
	}

	@Test
	public void indexWeightsCodesAndCutsShapeTheResult() {
		TrendSearcher ts = searcher("2024050212", PERIOD.DAILY);
		// Only 2024050211 and 2024050212 are local, so busan is 2 in 2 documents.
		ts.addQuery("SECTION", "local");
		assertEquals(2.0, weights(ts).get("busan"), 0);
		assertEquals(2, ts.getDocCount());
		// The OR adds the local and sports groups, so 2024050211, coded with both, counts twice:
		// busan 2 + 2, documents 2 + 2.
		ts.addQuery("SECTION", new TrendSearcher.ConditionOr("local", "sports"));
		assertEquals(4.0, weights(ts).get("busan"), 0);
		assertEquals(4, ts.getDocCount());
		// a code with no values matches nothing, and the values of the next code stay with it
		ts = searcher("2024050212", PERIOD.DAILY);
		ts.addQuery("SECTION", "||");
		ts.addQuery("ZONE", "local");
		assertTrue(weights(ts).isEmpty());

		ts = searcher("2024050212", PERIOD.YEARLY);
		// opts weighs 2: yearly game is 4 in news plus 2 × 3 in opts = 10, while the document
		// count stays unweighted at 9.
		ts.addIndexName("opts", 2);
		assertEquals(4 + 2 * 3, weights(ts).get("game"), 0);
		assertEquals(9, ts.getDocCount());

		ts = searcher("2024050212", PERIOD.DAILY);
		// busan and game have weight 3, while cafe and seoul have 1 each on May 2, so a minimum of
		// 2 keeps just the first two.
		ts.setMinWeight(2);
		assertEquals(Arrays.asList("busan", "game"), Arrays.asList(weights(ts).keySet().toArray()));
		ts.setMinWeight(0);
		ts.setMaxResult(1);
		assertEquals(Arrays.asList("busan"), Arrays.asList(weights(ts).keySet().toArray()));

		ts = searcher("2024050112", PERIOD.DAILY);
		// With a span of 2 the daily search here covers May 1 and May 2: game 1 + 3 = 4 and all 5
		// news documents.
		ts.setAnalysisTime("2024050112", 2);
		assertEquals(4.0, weights(ts).get("game"), 0);
		assertEquals(5, ts.getDocCount());

		ts = searcher("2024050212", PERIOD.DAILY);
		ts.setDepend(1);
		// 2024-04-20 has no documents, so game had weight 0 then: basic score 3 - 0 = 3, and
		// before rank 0 as it was not ranked.
		ts.setCompareTime("2024042012");
		TermResultItem game = byTerm(ts.searchTrendResult(SCORE.RISING_BASIC)).get("game");
		assertEquals(3.0, game.getScore(), 0);
		assertEquals(0, game.getBeforeRank());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void mapFormGivesTheSameItems() {
		TrendSearcher ts = searcher("2024050212", PERIOD.DAILY);
		ts.setDepend(1);
		List<TermResultItem> items = ts.searchTrendResult(SCORE.RISING_BASIC);
		List<Map<String, String>> maps = ts.searchTrend(SCORE.RISING_BASIC);
		assertEquals(items.size(), maps.size());
		// The second map is game, after busan; the map form gives each field as a string.
		Map<String, String> game = maps.get(1);
		assertEquals("game", game.get(TrendSearcher.FIELD_TERM));
		assertEquals("3.0", game.get(TrendSearcher.FIELD_WEIGHT));
		assertEquals("2.0", game.get(TrendSearcher.FIELD_SCORE));
		assertEquals("2", game.get(TrendSearcher.FIELD_RANK));
		assertEquals("3", game.get(TrendSearcher.FIELD_BEFORE_RANK));
		assertEquals("3", game.get(TrendSearcher.FIELD_DF));
	}

	@Test
	public void dynamicMergeReadsRawHoursNotYetAnalysed() throws Exception {
		// The pause keeps 2024050309 unanalysed, so only the dynamic merge of raw documents finds
		// tokyo; the scheduler stays paused afterwards.
		assertTrue(commander.setRunningScheduler(false));
		TrendIndexer indexer = new TrendIndexer();
		indexer.setServer("127.0.0.1", TestServer.port);
		assertTrue(indexer.addDocument("DOCID", "late", date("2024050309"), "tokyo", "news", new HashMap<>()));
		assertTrue(commander.releaseIndexWriter("news", false));
		TrendSearcher ts = searcher("2024050309", PERIOD.HOURLY);
		assertTrue(weights(ts).isEmpty());
		ts.setDynamicMerge(true);
		assertEquals(1.0, weights(ts).get("tokyo"), 0);
		assertEquals(1, ts.getDocCount());
	}

	@Test
	public void analysisTimeNotAnHourGivesNull() {
		// A day given where an hour in yyyyMMddHH is needed gives null and sets the error message.
		TrendSearcher ts = searcher("20240502", PERIOD.DAILY);
		assertNull(ts.searchTrendResult(SCORE.RISING_BASIC));
		assertTrue(ts.getLastErrorMessage(), ts.getLastErrorMessage().contains("'20240502' not match date patten"));
	}

	@Test
	public void dictionaryOptionsDropAndMergeTerms() {
		Map<String, Double> plain = weights(searcher("2024060110", PERIOD.DAILY));
		assertTrue(plain.containsKey("the") && plain.containsKey("zzfoo") && plain.containsKey("busan"));
		assertFalse("the analysis-time user class drops xx* of opts", plain.containsKey("xxbar"));

		TrendSearcher ts = searcher("2024060110", PERIOD.DAILY);
		ts.setStopWord(true);
		Map<String, Double> w = weights(ts);
		assertFalse(w.containsKey("the") || w.containsKey("zzfoo"));
		assertTrue(w.containsKey("busan"));
		// The news instance drops its own busan and, inheriting the defaults, the too.
		ts.setDictionaryInstance("news");
		w = weights(ts);
		assertFalse("instance stopword", w.containsKey("busan"));
		assertFalse("inherited default stopword", w.containsKey("the"));

		ts = searcher("2024060110", PERIOD.DAILY);
		ts.setSynonym(true);
		w = weights(ts);
		// car 3 documents + auto 2 = 5 from synonym.txt; phone 1 + cellphone 1 = 2 from
		// replace.txt.
		assertEquals(5.0, w.get("car"), 0);
		assertEquals(2.0, w.get("phone"), 0);
		assertFalse(w.containsKey("auto") || w.containsKey("cellphone"));

		ts = searcher("2024060110", PERIOD.DAILY);
		ts.setCrossWord(true);
		// computer in o0 and o1 plus 컴퓨터 in o0 gives 3.
		assertEquals(3.0, weights(ts).get("computer"), 0);

		ts = searcher("2024060110", PERIOD.DAILY);
		ts.setTermWeightList(true);
		// game in 3 opts documents times its listed weight of 3 is 9.
		assertEquals(9.0, weights(ts).get("game"), 0);
	}

	@Test
	public void formOptionsMergeAlikeTerms() {
		TrendSearcher ts = searcher("2024060110", PERIOD.DAILY);
		ts.setSoundex(true);
		Map<String, Double> w = weights(ts);
		// 카페 in o0 and o1 plus 까페 in o0 gives 3.
		assertEquals(3.0, w.get("카페"), 0);
		assertFalse(w.containsKey("까페"));

		ts = searcher("2024060110", PERIOD.DAILY);
		ts.setChunkOrder(true);
		assertEquals(3.0, weights(ts).get("seoul_cafe"), 0);

		ts = searcher("2024060110", PERIOD.DAILY);
		ts.setSimilairy(true);
		// samsung 4 + samsong 3 = 7, and car and game at 3 remain; other terms of weight 2 or less
		// drop out.
		assertEquals("only terms above weight 2 take part", Arrays.asList("samsung", "car", "game"), Arrays.asList(weights(ts).keySet().toArray()));
		assertEquals(7.0, weights(ts).get("samsung"), 0);

		ts = searcher("2024060110", PERIOD.DAILY);
		ts.setChunkCountWeight(1, 5);
		w = weights(ts);
		// seoul_cafe has two chunks: 2 documents × 5 = 10; samsung has one chunk: 4 × 1 = 4.
		assertEquals(10.0, w.get("seoul_cafe"), 0);
		assertEquals(4.0, w.get("samsung"), 0);
	}

	@Test
	public void writtenAndReloadedStopwordsDropTermsFromTheNextSearch() {
		TrendSearcher ts = searcher("2024050212", PERIOD.DAILY);
		ts.setStopWord(true);
		assertTrue(weights(ts).containsKey("seoul"));
		String stopwords = commander.readDictionary("default", "StopWord");
		// The file text ends with a newline, so appending seoul plus a newline makes a whole new
		// entry.
		assertTrue(stopwords, stopwords.contains("\nthe\n"));
		assertTrue(commander.writeDictionary("default", "StopWord", stopwords + "seoul\n"));
		assertTrue(commander.reloadDictionary("StopWord"));
		// The same searcher is reused, so the reload alone must change its next result.
		assertFalse(weights(ts).containsKey("seoul"));

		ts.setDictionaryInstance("news");
		assertTrue(weights(ts).containsKey("cafe"));
		assertTrue(commander.writeDictionary("news", "StopWord", commander.readDictionary("news", "StopWord") + "cafe\n"));
		assertTrue(commander.reloadDictionary("news", "StopWord"));
		// May 2 terms are seoul, cafe, game and busan; the instance drops cafe and busan and the
		// inherited default drops seoul, leaving game.
		assertEquals(Arrays.asList("game"), Arrays.asList(weights(ts).keySet().toArray()));
		assertTrue(commander.reloadAllDictionary());
		// The written files stay, so reloading every dictionary gives the same result.
		assertEquals(Arrays.asList("game"), Arrays.asList(weights(ts).keySet().toArray()));

		assertNull(commander.readDictionary("nosuch", "StopWord"));
		assertFalse(commander.writeDictionary("nosuch", "StopWord", "x\n"));
		assertFalse(commander.reloadDictionary("NoSuchDictionary"));
	}

	@Test
	public void directModeSearchesInProcessLikeTheSocket() {
		TrendSearcher ts = searcher("2024050212", PERIOD.DAILY);
		ts.setDepend(1);
		List<TermResultItem> socket = ts.searchTrendResult(SCORE.RISING_DELTA);
		ts.setDirectCommand();
		// In-process mode on the same searcher and settings must match the socket result field for
		// field.
		List<TermResultItem> direct = ts.searchTrendResult(SCORE.RISING_DELTA);
		assertEquals(shown(socket), shown(direct));
		assertEquals(3, ts.getDocCount());
		ts.setAnalysisTime("x");
		assertNull(ts.searchTrendResult(SCORE.RISING_DELTA));
	}

	/** In process, a refused document leaves no error behind for the next call. */
	@Test
	public void directModeIndexerRecoversFromARefusal() throws Exception {
		TrendIndexer indexer = new TrendIndexer();
		indexer.setDirectCommand();
		// A text of only punctuation is refused; the next add must still succeed.
		assertFalse(indexer.addDocument("DOCID", "d1", date("2024070110"), "!!! ...", "direct", new HashMap<>()));
		assertTrue(indexer.addDocument("DOCID", "d2", date("2024070110"), "fig grape", "direct", new HashMap<>()));
		assertFalse(indexer.addDocument("DOCID", "d3", null, "kiwi", "direct", new HashMap<>()));
		assertEquals("KeyField or KeyValue Or Date value is null", indexer.getLastErrorMessage());
		TrendSearcher ts = new TrendSearcher();
		ts.setDirectCommand();
		ts.addIndexName("direct", 1);
		ts.setPeriod(PERIOD.HOURLY);
		ts.setAnalysisTime("2024070110");
		ts.setDynamicMerge(true);
		// Only d2 was stored: fig and grape from one document.
		assertEquals(2, ts.searchTrendResult(SCORE.RISING_BASIC).size());
		assertEquals(1, ts.getDocCount());
	}
}
