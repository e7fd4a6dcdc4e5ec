/*
 * Holds one term with its accumulated weight, document frequency, rank, earlier rank, score and a
 * list of dependent weights; all of these except the term text are mutable. Natural ordering puts
 * higher weight first and breaks ties by term. Equality and hashing use only rank, term and
 * weight.
 */
package com.syrovia.trend.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TermResultItem implements Comparable<TermResultItem>,Serializable {
	
	private static final long serialVersionUID = 3029838167862593674L;
	
	private final String term;
	private double weight;
	private int rank;
	private int df;
	/**
	 * A merge item with 0 here leaves the other item's before-rank unchanged in
	 * TermItemVector.calcBeforeRank.
	 */
	private int beforeRank;
	private double score;
	
	/**
	 * Per-slot weights, summed index by index in addDependWeight.
	 */
	private List<Double> dependWeight = new ArrayList<Double>();
	
	public TermResultItem(String term, double weight)
	{
		this.term = term;
		this.weight = weight;
	}
	
	public TermResultItem(String term)
	{
		this.term = term;
	}
	
	/**
	 * Copies every field except score, which starts at 0. dependWeight gets its own list, so the
	 * two items' lists change independently.
	 */
	public TermResultItem(TermResultItem termItem) {
		this.term = termItem.term;
		this.weight = termItem.weight;
		this.rank = termItem.rank;
		this.df = termItem.df;
		this.beforeRank = termItem.beforeRank;
		
		for (Double d : termItem.dependWeight) {
			dependWeight.add(d);
		}
	}
	
	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void incWeight()
	{
		this.weight += 1.0;
	}
	
	public void addWeight(double addWeight)
	{
		this.weight += addWeight;
	}

	public String getTerm() {
		return term;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getDf() {
		return df;
	}

	public void setDf(int df) {
		this.df = df;
	}
	
	public void addDf(int df) {
		this.df += df;
	}

	public int getBeforeRank() {
		return beforeRank;
	}

	public void setBeforeRank(int beforeRank) {
		this.beforeRank = beforeRank;
	}
	
	/**
	 * Read-only view; appendDependWeight and addDependWeight change the list.
	 */
	public List<Double> getDependWeight() {
		return Collections.unmodifiableList(dependWeight);
	}

	public void appendDependWeight(double weight) {
		this.dependWeight.add(weight);
	}
	
	/**
	 * Sums index by index over this list's length, so weights must be at least as long and any
	 * extra entries are ignored; an empty list stays empty. Example: [1.0, 2.0] plus [0.5, 0.5,
	 * 9.0] gives [1.5, 2.5].
	 */
	public void addDependWeight(List<Double> weights) {
		List<Double> addedDependWeight = new ArrayList<Double>();
		for (int i=0; i<this.dependWeight.size(); i++) {
			addedDependWeight.add(dependWeight.get(i) + weights.get(i));
		}
		
		this.dependWeight = addedDependWeight;
	}
	

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	/**
	 * Returns -1 when this weight is higher, so an ascending sort lists the heaviest first; equal
	 * weights fall back to term order.
	 */
	@Override
	public int compareTo(TermResultItem o) {
		double r = weight - o.weight;
		if(r != 0)
		{
			return (r<0)?1:-1;
		}
		return term.compareTo(o.term);
	}

	/**
	 * Built from the same three fields as equals; weight and rank can change, so an item's hash
	 * changes with them.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + rank;
		result = prime * result + ((term == null) ? 0 : term.hashCode());
		long temp;
		temp = Double.doubleToLongBits(weight);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TermResultItem))
			return false;
		TermResultItem other = (TermResultItem) obj;
		if (rank != other.rank)
			return false;
		if (term == null) {
			if (other.term != null)
				return false;
		} else if (!term.equals(other.term))
			return false;
		if (Double.doubleToLongBits(weight) != Double.doubleToLongBits(other.weight))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "TermResultItem ["
				+ "term=" + term
				+ ", weight=" + weight
				+ ", rank=" + rank
				+ ", df=" + df
				+ ", beforeRank=" + beforeRank 
				+ ", score=" + score 
				+ ", dependWeight=" + dependWeight + "]";
	}
}
