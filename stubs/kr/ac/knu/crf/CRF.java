/*
 * Stand-in for the CRF word-spacing model, which is not available here.
 * The "model" file is a UTF-8 word list, one known word a line (blank lines skipped; every other
 * line is a word, so a header line would be taken as one). getWordSpacedString puts spaces back
 * between known words by longest match: each run of non-space text is cut, left to right, into the
 * longest known word starting at each point; letters where no known word starts stay together as
 * one piece. No space is put next to a piece of punctuation only ("서울," stays glued). Matching
 * ignores case; the text's own characters are written back.
 */
package kr.ac.knu.crf;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CRF {

	private static final Pattern CHUNK = Pattern.compile("\\S+");

	private final Set<String> words = new HashSet<String>();
	private int maxWordLength = 0;

	public void load(String path) throws IOException {
		Set<String> loaded = new HashSet<String>();
		int maxLength = 0;
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
			String line;
			while ((line = reader.readLine()) != null) {
				String word = line.trim();
				if (word.length() > 0 && word.charAt(0) == '\uFEFF') {
					word = word.substring(1).trim();
				}
				if (word.length() == 0) {
					continue;
				}
				word = word.toLowerCase(Locale.ROOT);
				loaded.add(word);
				maxLength = Math.max(maxLength, word.length());
			}
		}
		synchronized (this) {
			words.clear();
			words.addAll(loaded);
			maxWordLength = maxLength;
		}
	}

	/** The text with spaces put back between known words; existing white space is kept. Null gives null. */
	public synchronized String getWordSpacedString(String text) {
		if (text == null || words.isEmpty()) {
			return text;
		}
		StringBuilder result = new StringBuilder(text.length() + 16);
		Matcher m = CHUNK.matcher(text);
		int last = 0;
		while (m.find()) {
			result.append(text, last, m.start());
			spaceChunk(m.group(), result);
			last = m.end();
		}
		result.append(text, last, text.length());
		return result.toString();
	}

	private void spaceChunk(String chunk, StringBuilder out) {
		String lower = chunk.toLowerCase(Locale.ROOT);
		if (lower.length() != chunk.length()) {
			// Case folding changed the length, so positions would not line up: leave it as it is.
			out.append(chunk);
			return;
		}
		Pieces pieces = new Pieces(out);
		int pos = 0;
		int unknownStart = -1;
		while (pos < chunk.length()) {
			int len = longestWordAt(lower, pos);
			if (len == 0) {
				if (unknownStart < 0) {
					unknownStart = pos;
				}
				pos++;
				continue;
			}
			if (unknownStart >= 0) {
				pieces.append(chunk.substring(unknownStart, pos));
				unknownStart = -1;
			}
			pieces.append(chunk.substring(pos, pos + len));
			pos += len;
		}
		if (unknownStart >= 0) {
			pieces.append(chunk.substring(unknownStart));
		}
	}

	/** Writes the pieces of one chunk; a space goes only between two pieces that hold a letter or digit. */
	private static class Pieces {
		private final StringBuilder out;
		private boolean lastHasWordChar = false;

		Pieces(StringBuilder out) {
			this.out = out;
		}

		void append(String piece) {
			boolean hasWordChar = false;
			for (int i = 0; i < piece.length() && !hasWordChar; i++) {
				hasWordChar = Character.isLetterOrDigit(piece.charAt(i));
			}
			if (lastHasWordChar && hasWordChar) {
				out.append(' ');
			}
			out.append(piece);
			lastHasWordChar = hasWordChar;
		}
	}

	private int longestWordAt(String lower, int pos) {
		for (int len = Math.min(maxWordLength, lower.length() - pos); len > 0; len--) {
			if (words.contains(lower.substring(pos, pos + len))) {
				return len;
			}
		}
		return 0;
	}
}
