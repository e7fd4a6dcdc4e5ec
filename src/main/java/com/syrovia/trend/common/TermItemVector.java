/*
 * Accumulates per-term weights and document frequencies in a map keyed by term text, together with
 * a document count and a list of dependent document counts. Terms arrive by parsing '^'-separated
 * "term:df" strings or by merging other vectors. On a merge, weights, dfs and dependent weights
 * add up and before-ranks are blended. Results are read back in one of two ways: a fully sorted,
 * ranked and optionally truncated list, or a fixed-size top-weight array built with a bounded
 * Lucene priority queue.
 */
package com.syrovia.trend.common;

import com.syrovia.trend.util.TrendConst;
import com.syrovia.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.lucene.util.PriorityQueue;

public class TermItemVector extends HashMap<String, TermResultItem> {

	private static final long serialVersionUID = 8640130348987869560L;

	/**
	 * Orders items by descending weight, or by descending score for any other sort field, and
	 * breaks ties by ascending term text. Nothing here changes order from 1, so the direction is
	 * not flipped.
	 */
	private final class ComparatorTerm implements Comparator<TermResultItem>, Serializable {

		private static final long serialVersionUID = -5861696826263575876L;

		int order = 1;
		private TrendConst.SortField sortField;

		ComparatorTerm(TrendConst.SortField sortField) {
			this.sortField = sortField;
		}

		@Override
		public int compare(TermResultItem o1, TermResultItem o2) {
			double r = 0;
			if (sortField == TrendConst.SortField.WEIGHT) {
				r = o2.getWeight() - o1.getWeight();
			}
			else {
				r = o2.getScore() - o1.getScore();
			}
			
			if (r != 0) {
				// Only the sign of the difference is used, so a fractional gap such as 0.3 is not
				// lost to an int cast.
				return order * (r > 0 ? 1 : (-1));
			}
			return order * o1.getTerm().compareTo(o2.getTerm());
		}
	}

	/**
	 * lessThan treats the lower-weight item, or at equal weight the later term, as the lesser. The
	 * queue head is therefore the weakest kept item, and insertWithOverflow drops it once the
	 * queue is full.
	 */
	public final class CounterQueue extends PriorityQueue<TermResultItem> {

		public CounterQueue(int size) {
			super.initialize(size);
		}

		@Override
		protected boolean lessThan(TermResultItem pot1, TermResultItem pot2) {
			if (pot1.compareTo(pot2) > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Number of documents behind this vector; merge adds the other vector's count to it.
	 */
	private int docCount = 0;
	/**
	 * One document count per dependent slot, combined index by index in addDependDocCount.
	 */
	private List<Integer> dependDocCount = new ArrayList<Integer>();

	public TermItemVector() {

	}

	/**
	 * An existing term is overwritten only when its current weight is positive; a term with zero
	 * or negative weight keeps it. An absent term is added with the given weight.
	 */
	public void setWeight(String feat, double weight) {
		TermResultItem term = get(feat);
		if (term != null) {
			if (term.getWeight() > 0)
				term.setWeight(weight);
		}
		else {
			put(feat, new TermResultItem(feat, weight));
		}
	}

	/**
	 * Same rule as setWeight(String, double), but an absent term stores the passed item itself
	 * rather than a new one.
	 */
	public void setWeight(TermResultItem item) {
		TermResultItem term = get(item.getTerm());
		if (term != null) {
			if (term.getWeight() > 0)
				term.setWeight(item.getWeight());
		}
		else {
			put(item.getTerm(), item);
		}
	}

	/**
	 * -1 marks an absent term, here and in getDf.
	 */
	public double getWeight(String feat) {
		TermResultItem term = get(feat);
		if (term == null)
			return -1;

		return term.getWeight();
	}

	public int getDf(String feat) {
		TermResultItem term = get(feat);
		if (term == null)
			return -1;

		return term.getDf();
	}

	public ArrayList<TermResultItem> sortByWeight(double minWeight) {
		return sortByWeight(minWeight, TrendConst.SortField.WEIGHT, 0);
	}

	/**
	 * Items below minWeight are dropped and the rest sorted. When sorting by weight, each item
	 * gets its 1-based rank before the list is cut to top. Example: weights b=5, c=3, a=3 sort as
	 * b, a, c with ranks 1, 2, 3, and top 2 then drops c. Ranks are written into the stored item
	 * objects, so they stay visible in the map.
	 */
	public ArrayList<TermResultItem> sortByWeight(double minWeight, TrendConst.SortField sortField, int top) {
		ArrayList<TermResultItem> result = new ArrayList<TermResultItem>();
		for (String feat : keySet()) {
			TermResultItem item = get(feat);
			if (item.getWeight() >= minWeight)
				result.add(item);
		}

		Collections.sort(result, new ComparatorTerm(sortField));

		if (sortField == TrendConst.SortField.WEIGHT) {
			for (int i = 0; i < result.size(); i++) {
				result.get(i).setRank(i + 1);
			}
		}

		// top 0 means no limit.
		if (top == 0 || result.size() <= top)
			return result;

		// Removing from the end avoids shifting the remaining elements.
		for (int i = result.size() - 1; i >= top; i--) {
			result.remove(i);
		}

		return result;
	}

	/**
	 * Plain sum of all weights; for example, 2.0, 3.5 and 0.5 give 6.0, and an empty vector gives
	 * 0.
	 */
	public double getSumWeight() {
		double norm1 = 0;
		for (String token : keySet()) {
			TermResultItem term = get(token);
			double w = term.getWeight();

			norm1 += w;
		}

		return norm1;
	}

	public int getDocCount() {
		return docCount;
	}

	public void setDocCount(int docCount) {
		this.docCount = docCount;
	}

	public void addDocCount(int docCount) {
		this.docCount += docCount;
	}

	// termContent is a '^'-separated list of "term:df" entries; the term itself may contain ':'
	public void parsingTermContent(String termContent, int weight) {
		// Null or empty content adds nothing.
		if (termContent == null || termContent.length() == 0)
			return;

		StringTokenizer termTokens = new StringTokenizer(termContent, "^");
		while (termTokens.hasMoreTokens()) {
			String termDf = termTokens.nextToken();
			// Splitting at the last ':' lets the term keep its own colons: "new:york:3" yields
			// term "new:york" and df "3". A token with no ':' makes substring throw, outside the
			// try.
			int endPos = termDf.lastIndexOf(":");
			String term = termDf.substring(0, endPos);
			String dfString = termDf.substring(endPos + 1);

			// The term is registered before its df is parsed, so a bad df leaves it in the map
			// with unchanged weight.
			TermResultItem tk = get(term);
			if (tk == null) {
				tk = new TermResultItem(term);
				this.put(term, tk);
			}

			try {
				double df = Double.parseDouble(dfString);

				// Weight grows by df times the caller's weight, while df is truncated to int:
				// "x:2.5" with weight 2 adds 5.0 to weight and 2 to df.
				double resultWeight = df * weight;
				tk.addWeight(resultWeight);
				tk.addDf((int) df);
			} catch (Exception e) {
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
				LogUtil.log(LogUtil.ERROR, new StringBuilder("Content is {").append(termContent).append("}").toString());
			}
		}
	}

	/**
	 * Adds the other vector's doc count, folds in each of its terms, then sums dependent doc
	 * counts. Terms absent here are stored as the same objects, so later changes made here also
	 * show in mergeData.
	 */
	public void merge(TermItemVector mergeData) {
		Set<Map.Entry<String, TermResultItem>> mergeSet = mergeData.entrySet();

		addDocCount(mergeData.getDocCount());

		for (Map.Entry<String, TermResultItem> data : mergeSet) {
			TermResultItem mergeTerm = data.getValue();
			addTerm(mergeTerm);
		}
		addDependDocCount(mergeData.getDependDocCount());
	}

	public void addTerm(TermResultItem mergeTerm) {
		TermResultItem term = get(mergeTerm.getTerm());
		if (term == null) {
			put(mergeTerm.getTerm(), mergeTerm);
		}
		else {
			// Must run before the sums below, because it reads both items' first dependent weight
			// and the current before-rank as they were before merging.
			calcBeforeRank(mergeTerm);

			term.setWeight(term.getWeight() + mergeTerm.getWeight());
			term.setDf(term.getDf() + mergeTerm.getDf());
			term.addDependWeight(mergeTerm.getDependWeight());
		}
	}

	/**
	 * Blends the two before-ranks, weighted by each side's first dependent weight; a merge item
	 * with before-rank 0 leaves the current rank as is. Example: current rank 4 with weight 30 and
	 * merge rank 10 with weight 10 give 4*0.75 + 10*0.25 = 5.5, truncated to 5. Both dependent
	 * weight lists need at least one entry.
	 */
	private void calcBeforeRank(TermResultItem mergeTerm) {
		TermResultItem term = get(mergeTerm.getTerm());
		int mergeBeforeRank = mergeTerm.getBeforeRank();
		if (mergeBeforeRank == 0)
			return;

		double mergeBeforeTermWeight = mergeTerm.getDependWeight().get(0);
		double currentBeforeTermWeight = term.getDependWeight().get(0);

		int currentBeforeRank = term.getBeforeRank();

		double totalTermWeight = mergeBeforeTermWeight + currentBeforeTermWeight;
		double currentRate = (currentBeforeTermWeight / totalTermWeight);
		double mergeRate = (mergeBeforeTermWeight / totalTermWeight);

		int beforeRank = (int) ((currentBeforeRank * currentRate) + (mergeBeforeRank * mergeRate));

		term.setBeforeRank(beforeRank);
	}

	/**
	 * Returns at most mx items with the highest weights, heaviest first; at equal weight, order
	 * follows term text as in TermResultItem.compareTo. The queue pops the weakest item first, so
	 * the array is filled from its last slot backwards.
	 */
	public TermResultItem[] sortTerm(int mx) {
		int maxTermSize = this.size() <= mx ? this.size() : mx;

		TermResultItem[] listTerm = new TermResultItem[maxTermSize];

		CounterQueue queue = new CounterQueue(maxTermSize);
		for (Map.Entry<String, TermResultItem> item : this.entrySet()) {
			queue.insertWithOverflow(item.getValue());
		}

		int i = maxTermSize - 1;
		while (queue.size() != 0) {
			listTerm[i--] = queue.pop();
		}

		return listTerm;
	}

	/**
	 * Read-only view; changes go through append, set or merge.
	 */
	public List<Integer> getDependDocCount() {
		return Collections.unmodifiableList(dependDocCount);
	}

	public void appendDependDocCount(int docCount) {
		this.dependDocCount.add(docCount);
	}

	/**
	 * Stores the caller's list itself, so appendDependDocCount later adds to that same list.
	 */
	public void setDependDocCount(List<Integer> dependDocCount) {
		this.dependDocCount = dependDocCount;
	}

	/**
	 * An empty list takes a copy of docCounts; otherwise sums by index over this list's length, so
	 * docCounts must be at least as long.
	 */
	private void addDependDocCount(List<Integer> docCounts) {
		if (dependDocCount.size() == 0) {
			dependDocCount = new ArrayList<Integer>(docCounts);
			return;
		}

		List<Integer> addedDependDocCount = new ArrayList<Integer>();
		for (int i = 0; i < dependDocCount.size(); i++) {
			addedDependDocCount.add(dependDocCount.get(i) + docCounts.get(i));
		}

		dependDocCount = addedDependDocCount;
	}

}
