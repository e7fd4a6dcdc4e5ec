/*
 * A Lucene Collector that records every matching document as a set bit in a caller-supplied
 * OpenBitSet and ignores scores. Lucene calls setNextReader before collecting each segment, and
 * collect adds that segment's base, so the bits hold top-level ids usable with IndexSearcher.doc.
 */
package com.syrovia.trend.service.ifile;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.util.OpenBitSet;

public class SearchCollector extends Collector {

    private OpenBitSet bits;

    private int docBase;

    public SearchCollector(OpenBitSet bits) {
        this.bits = bits;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.lucene.search.Collector#acceptsDocsOutOfOrder()
     */
    @Override
    public boolean acceptsDocsOutOfOrder() {
        // Order does not matter here because each hit only sets a bit.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.lucene.search.Collector#collect(int)
     */
    @Override
    public void collect(int doc) throws IOException {
        // For example, local doc 5 in a segment whose docBase is 100 sets bit 105.
        bits.set(doc + docBase);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.lucene.search.Collector#setNextReader(org.apache.lucene.index
     * .IndexReader, int)
     */
    @Override
    public void setNextReader(IndexReader reader, int docBase) throws IOException {
        this.docBase = docBase;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.lucene.search.Collector#setScorer(org.apache.lucene.search.Scorer
     * )
     */
    @Override
    public void setScorer(Scorer scorer) throws IOException {
    }

}
