/*
 * Looks up stored candidates for a search in a Lucene index named CANDIDATE_INDEX_ followed by the
 * index name. It borrows an IndexSearcher and ORs one GROUP_NAME term query per group name from
 * makeGroupName. SearchCollector gathers the matching document ids into a bit set, and TERM_DF and
 * DOC_COUNT are read from each hit. Whenever a searcher was obtained, the finally block releases
 * it.
 */
package com.syrovia.trend.service.ifile;

import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.trend.service.AbstractSearchManager;
import com.syrovia.trend.vo.CandidateIndex;
import com.syrovia.trend.work.search.SearchDataSetInput;
import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.OpenBitSet;

public class IFileSearchManager extends AbstractSearchManager {

	private static final long serialVersionUID = -3442434730011953126L;

    @Override
    protected List<CandidateIndex> getTerms(SearchDataSetInput searchCondition, Calendar time, String indexName) {
        String candidateIndex = new StringBuilder("CANDIDATE_INDEX_").append(indexName).toString();
        List<CandidateIndex> result = new ArrayList<CandidateIndex>();
        IndexSearcher searcher = null;
        IndexPathInfo IndexPathObject = null;
        try {
            // The searcher is borrowed from IndexObjectManager and must be handed back through
            // releaseIndexSearcher with this same path object, which the finally block does.
            IndexPathObject = IndexPathManager.getPathObject(candidateIndex);
            searcher = IndexObjectManager.getInstance().getIndexSearcher(IndexPathObject);
            // A missing candidate index is logged as a warning and yields an empty list rather
            // than an exception.
            if (searcher == null) {
                LogUtil.log(LogUtil.WARN,
                        new StringBuilder("[").append(candidateIndex).append("] not found index.").toString());
                return result;
            }

            List<String> groupNames = makeGroupName(searchCondition.getPeriod(), searchCondition.getCodes(), time, indexName);
            BooleanQuery completeQuery = new BooleanQuery();
            for (String groupName : groupNames) {
                Term groupNameTerm = new Term("GROUP_NAME", groupName);
                TermQuery groupQuery = new TermQuery(groupNameTerm);
                // SHOULD clauses let a document match when it holds any one of the group names.
                // Lucene's BooleanQuery clause limit (1024 by default) caps how many group names
                // one search can take.
                completeQuery.add(groupQuery, BooleanClause.Occur.SHOULD);
            }

            OpenBitSet bits = new OpenBitSet();
            searcher.search(completeQuery, new SearchCollector(bits));

            if (bits.cardinality() == 0) {
                return Collections.emptyList();
            }

            int i = -1;
            // Starting at -1 makes the first call nextSetBit(0), so hits are read in ascending
            // document id order, and -1 ends the loop.
            while ((i = bits.nextSetBit(i + 1)) != -1) {
                Document document = searcher.doc(i);
                CandidateIndex candidata = new CandidateIndex();
                candidata.setTermDf(document.get("TERM_DF"));
                int dc = Integer.parseInt(document.get("DOC_COUNT"));
                candidata.setDocCount(dc);
                result.add(candidata);
            }
            return result;

        } catch (IOException e) {
            LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
            return result;

        } finally {
            if (searcher != null) {
                IndexObjectManager.getInstance().releaseIndexSearcher(IndexPathObject, searcher);
            }
        }
    }

}
