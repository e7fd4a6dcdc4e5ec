/*
 * Loads small dictionary files into checkers fetched by name from ReloadableDictionary, then
 * checks word spacing, synonym lookup and filter-word matching. The assertions show that a checker
 * fetched again under the same name sees what was loaded.
 */
package com.syrovia.trend.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpaceAndFilterDictionaryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 to a new file in the temporary folder, so each test gets its own
	 * dictionary file.
	 */
	private File file(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void wordSpaceCheckerSpacesKnownWordsAndKeepsItsModelWhenTheFileIsMissing() throws Exception {
		ReloadableDictionary.getInstance("default", WordSpaceChecker.class)
				.LoadDictionary(file("서울\n카페\n열었다\n"), "UTF-8", false);
		WordSpaceChecker checker = ReloadableDictionary.getInstance("default", WordSpaceChecker.class);
		assertEquals("서울 카페 열었다", checker.getWordSpacedString("서울카페열었다"));
		// Loading a file that does not exist leaves the model already loaded in place, as the next
		// assertion shows.
		checker.LoadDictionary(new File(tmp.getRoot(), "missing"), "UTF-8", false);
		assertEquals("서울 카페", checker.getWordSpacedString("서울카페"));
	}

	@Test
	public void synonymsLoadedWithAppendIntoAnEmptyChecker() throws Exception {
		SynonymsChecker checker = ReloadableDictionary.getInstance("appended", SynonymsChecker.class);
		checker.LoadDictionary(file("header\ncar,auto\n"), "UTF-8", true);
		assertEquals("car", checker.getSynonyms("auto"));
	}

	@Test
	public void wordToFilterCheckerFindsAListedWordAnywhereInTheText() throws Exception {
		WordToFilterChecker checker = ReloadableDictionary.getInstance("news", WordToFilterChecker.class);
		// Before any load, the checker for this name filters nothing.
		assertFalse(checker.isFilter("buy spam"));
		checker.LoadDictionary(file("header\nSpam\n광고\nfree gift\nfree game\n"), "UTF-8", false);
		// Matching ignores case and finds the word inside a longer token, so Spam matches SPAMS.
		assertTrue(ReloadableDictionary.getInstance("news", WordToFilterChecker.class).isFilter("buy SPAMS now"));
		assertTrue(checker.isFilter("무료광고입니다"));
		// The first line of the file is not taken as a filter word, so header here does not match.
		assertFalse(checker.isFilter("clean header text"));
		// a line of two words matches the text that holds it
		assertTrue(checker.isFilter("get a free gift now"));
		assertTrue(checker.isFilter("free game"));
		// The space inside a two-word entry must appear in the text, so freegift does not match.
		assertFalse(checker.isFilter("freegift"));
	}
}
