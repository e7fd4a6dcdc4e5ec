/*
 * Tests the analysis pieces in this JVM, with no server: the four rising scorers on hand-built
 * items and vectors, the copy made by a vector merge, each pass of TermGenerator and
 * SimilarNounDetector's sound keys and grouping. Dictionaries are loaded from temporary files into
 * the default instance of each dictionary class before the generator runs. Weights of -1 mark
 * terms folded into another term.
 */
package com.syrovia.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.trend.common.TermItemVector;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.dictionary.ReloadableDictionary;
import com.syrovia.trend.dictionary.StopWordChecker;
import com.syrovia.trend.dictionary.SynonymsChecker;
import com.syrovia.trend.dictionary.WeightTermChecker;
import com.syrovia.trend.search.ScorerBasic;
import com.syrovia.trend.search.ScorerDelta;
import com.syrovia.trend.search.ScorerRatio;
import com.syrovia.trend.search.ScorerSudden;
import com.syrovia.trend.search.analysis.SimilarNounDetector;
import com.syrovia.trend.search.analysis.TermGenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/** The rising scorers, vector merges, TermGenerator's passes and SimilarNounDetector, without a server. */
public class TermAnalysisTest {
	/**
	 * The item's weight is the current value and each depend weight is appended in order as one
	 * more bucket to compare against.
	 */
	static TermResultItem item(double weight, double... depend) {
		TermResultItem t = new TermResultItem("t", weight);
		for (double d : depend) {
			t.appendDependWeight(d);
		}
		return t;
	}

	/**
	 * The doc count is the current total, and each depend doc count is the document total of one
	 * depend bucket, in the same order as the item's depend weights.
	 */
	static TermItemVector vector(int docCount, int... dependDocCount) {
		TermItemVector v = new TermItemVector();
		v.setDocCount(docCount);
		for (int d : dependDocCount) {
			v.appendDependDocCount(d);
		}
		return v;
	}

	@Test
	public void scorersFollowTheirFormulas() {
		// The basic score sums the weight minus each depend weight: (5-1) + (5-2) + (5-3) = 9;
		// with no buckets the sum is 0.
		assertEquals(4 + 3 + 2, new ScorerBasic(vector(10)).caluRsing(item(5, 1, 2, 3)), 1e-9);
		assertEquals(0, new ScorerBasic(vector(10)).caluRsing(item(5)), 1e-9);

		// 4 + 1*(2 + 4.33) + 2*(0 + 5.33) - 2*10 (no rise in the second step)
		assertEquals(1, new ScorerDelta(vector(10)).caluRsing(item(4, 0, 2, 2)), 1e-9);
		// a fall is halved, and a zero bucket divides by 10: (4 + (-2 + 5) - 1) / 10
		assertEquals(0.6, new ScorerDelta(vector(10)).caluRsing(item(4, 2, 0)), 1e-9);
		assertEquals(4, new ScorerDelta(vector(10)).caluRsing(item(4, 7)), 1e-9);

		// Ratio is weight over doc count, 3 / 6 = 0.5, and a doc count of 0 gives 0 rather than a
		// division by zero.
		assertEquals(0.5, new ScorerRatio(vector(6)).caluRsing(item(3)), 1e-9);
		assertEquals(0, new ScorerRatio(vector(0)).caluRsing(item(3)), 1e-9);

		// 5/10 - first bucket ratio 0.1 - deviation of [0.1, 0.3]
		assertEquals(0.3, new ScorerSudden(vector(10, 10, 10)).caluRsing(item(5, 1, 3)), 1e-9);
		// a bucket without documents keeps ratio 0: 0.5 - 0 - deviation of [0, 0.3]
		assertEquals(0.35, new ScorerSudden(vector(10, 0, 10)).caluRsing(item(5, 1, 3)), 1e-9);
		// With no depend buckets the sudden score is 0.
		assertEquals(0, new ScorerSudden(vector(10)).caluRsing(item(5)), 1e-9);
		// a base without documents keeps overall ratio 0: 0 - 0.1 - 0
		assertEquals(-0.1, new ScorerSudden(vector(0, 10)).caluRsing(item(5, 1)), 1e-9);
	}

	@Test
	public void aMergedVectorKeepsItsOwnDependDocCounts() {
		// Appending to the merged vector must leave node's list at [4], so merge has to copy the
		// depend doc counts, not share the list.
		TermItemVector merged = new TermItemVector();
		TermItemVector node = vector(3, 4);
		merged.merge(node);
		merged.appendDependDocCount(5);
		assertEquals(Arrays.asList(4, 5), merged.getDependDocCount());
		assertEquals(Arrays.asList(4), node.getDependDocCount());
	}

	/**
	 * Takes alternating term and weight arguments; weights go through Number so ints and doubles
	 * both work.
	 */
	static TermItemVector terms(Object... termAndWeight) {
		TermItemVector v = new TermItemVector();
		for (int i = 0; i < termAndWeight.length; i += 2) {
			v.setWeight((String) termAndWeight[i], ((Number) termAndWeight[i + 1]).doubleValue());
		}
		return v;
	}

	/**
	 * Each file starts with a header line before the entries, and is loaded into the default
	 * instance of the given dictionary class.
	 */
	static void load(Class<? extends ReloadableDictionary> dic, String... lines) throws Exception {
		File f = File.createTempFile("dic", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), ("# header\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		ReloadableDictionary.getInstance("default", dic).LoadDictionary(f, "UTF-8", false);
	}

	@Test
	public void termGeneratorPassesMergeDropAndWeighTerms() throws Exception {
		load(SynonymsChecker.class, "car,auto,automobile", "phone, cellphone");
		// The line *님 is a pattern, and 철수님, which ends in 님, is dropped along with the.
		load(StopWordChecker.class, "the", "*님");
		load(WeightTermChecker.class, "game,3", "low,0.5");

		TermGenerator g = new TermGenerator();
		g.setUseSynonym(true);
		g.setUseStopWord(true);
		g.setUseTermWeightList(true);
		// Weights here are per chunk count: a one-chunk term is multiplied by 1 and a two-chunk
		// term by 2, so a_b goes from 3 to 6; a_b_c has three chunks and keeps its weight.
		g.setChunkCountWeight(1, 2);
		TermItemVector v = g.generate(terms("car", 5, "auto", 3, "cellphone", 2, "the", 1, "철수님", 1, "game", 2, "low", 2,
				"a_b", 3, "a_b_c", 1));
		// The first term of a synonym line takes the others: car 5 + auto 3 = 8, and auto is
		// marked -1.
		assertEquals(8, v.getWeight("car"), 0);
		assertEquals(-1, v.getWeight("auto"), 0);
		assertEquals("an absent representative takes the weight", 2, v.getWeight("phone"), 0);
		assertEquals(-1, v.getWeight("cellphone"), 0);
		assertFalse(v.containsKey("the") || v.containsKey("철수님"));
		assertEquals(6, v.getWeight("game"), 0);
		assertEquals("weights below 1 do not apply", 2, v.getWeight("low"), 0);
		assertEquals(6, v.getWeight("a_b"), 0);
		assertEquals("more chunks than weights", 1, v.getWeight("a_b_c"), 0);

		g = new TermGenerator();
		g.setUseSoundex(true);
		// 카페 and 까페 share a sound key, so the heavier term takes the sum 4 + 1 = 5 and the other
		// is marked -1.
		v = g.generate(terms("카페", 4, "까페", 1, "서울", 2));
		assertEquals(5, v.getWeight("카페"), 0);
		assertEquals(-1, v.getWeight("까페"), 0);
		assertEquals(2, v.getWeight("서울"), 0);

		g = new TermGenerator();
		g.setUseChunkorder(true);
		// b_a and a_b have the same chunks, so the heavier b_a takes 3 + 2 = 5.
		v = g.generate(terms("b_a", 3, "a_b", 2, "c_a", 1));
		assertEquals(5, v.getWeight("b_a"), 0);
		assertEquals("the other member keeps its weight", 2, v.getWeight("a_b"), 0);
		assertEquals(1, v.getWeight("c_a"), 0);
		v = g.generate(terms("Seoul_Cafe", 3, "cafe_seoul", 2));
		assertEquals("groups ignore case", 5, v.getWeight("Seoul_Cafe"), 0);
		assertEquals(2, v.getWeight("cafe_seoul"), 0);

		g = new TermGenerator();
		g.setUseSimilarity(true);
		// samsung and samsong are similar, so samsung takes 4 + 3 = 7; car has no similar term and
		// keeps 3.
		v = g.generate(terms("samsung", 4, "samsong", 3, "car", 3, "sam", 2));
		assertEquals(7, v.getWeight("samsung"), 0);
		assertEquals(-1, v.getWeight("samsong"), 0);
		assertEquals(3, v.getWeight("car"), 0);
		assertEquals("weight 2 and below is cut", -1, v.getWeight("sam"), 0);
	}

	@Test
	public void similarNounDetectorGroupsAlikeTerms() {
		assertEquals(SimilarNounDetector.getKorSoundHex("카페"), SimilarNounDetector.getKorSoundHex("까페"));
		assertEquals(SimilarNounDetector.getKorSoundHex("게임"), SimilarNounDetector.getKorSoundHex("개임"));
		assertEquals(SimilarNounDetector.getKorSoundHex("닭"), SimilarNounDetector.getKorSoundHex("탉"));
		assertNotEquals(SimilarNounDetector.getKorSoundHex("서울"), SimilarNounDetector.getKorSoundHex("부산"));
		assertNotEquals(SimilarNounDetector.getKorSoundHex("강"), SimilarNounDetector.getKorSoundHex("각"));
		assertEquals("seoul", SimilarNounDetector.getKorSoundHex("Seoul"));

		Map<String, Vector<String>> out = new HashMap<>();
		// samsung/sams: 4/7 < 0.59; abce and abcf go to abcd and lead no group of their own
		SimilarNounDetector.removeSimilarRules(Arrays.asList("samsung", "samsong", "sams", "abcd", "abce", "abcf"), 0.59, 0.67, out);
		assertEquals(2, out.size());
		assertEquals(Arrays.asList("samsong"), out.get("samsung"));
		assertEquals(Arrays.asList("abce", "abcf"), out.get("abcd"));

		out.clear();
		// chunks: 2 * common / (chunks + chunks): 1 for the first pair, 2/5 with seoul_y
		SimilarNounDetector.removeSimilarRules(Arrays.asList("seoul_cafe_x", "cafe_seoul_x", "seoul_y", "seoul"), 0.59, 0.67, out);
		assertEquals(1, out.size());
		assertEquals(Arrays.asList("cafe_seoul_x"), out.get("seoul_cafe_x"));
		// A null term gives an empty key rather than an exception.
		assertTrue(SimilarNounDetector.getKorSoundHex(null).isEmpty());
	}
}
