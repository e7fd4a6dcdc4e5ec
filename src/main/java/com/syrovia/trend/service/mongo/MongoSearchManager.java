/*
 * Fetches the stored candidates for a search from the MongoDB candidate collection. Group names
 * from makeGroupName for the search period, codes and time are matched with $in within the given
 * index. Each returned document is copied field by field into a CandidateIndex.
 */
package com.syrovia.trend.service.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.syrovia.trend.service.AbstractSearchManager;
import com.syrovia.trend.vo.CandidateIndex;
import com.syrovia.trend.work.search.SearchDataSetInput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Mongo 검색
 */
public class MongoSearchManager extends AbstractSearchManager {

	private static final long serialVersionUID = 18421476719457975L;

    @Override
    protected List<CandidateIndex> getTerms(SearchDataSetInput searchCondition, Calendar time, String indexName) {
        List<String> groupNames = makeGroupName(searchCondition.getPeriod(), searchCondition.getCodes(), time, indexName);

        DBCollection collection = MongoDbProvider.getCandidateCollection();

        BasicDBObject searchQuery = new BasicDBObject();
        searchQuery.put("INDEX", indexName);
        // An empty group name list makes $in match nothing, which gives an empty result.
        searchQuery.put("GROUP_NAME", new BasicDBObject("$in", groupNames));

        DBCursor cursor = collection.find(searchQuery);
        List<CandidateIndex> result = new ArrayList<CandidateIndex>();

        try {
            while (cursor.hasNext()) {
                DBObject next = cursor.next();

                CandidateIndex item = new CandidateIndex();
                // DOC_COUNT and UID are cast to Integer and Long, so documents must hold them as
                // 32-bit and 64-bit integers.
                item.setDocCount((Integer) next.get("DOC_COUNT"));
                item.setGroupName((String) next.get("GROUP_NAME"));
                item.setIndexName((String) next.get("INDEX"));
                item.setPeriodType((String) next.get("PERIOD_TYPE"));
                item.setTermDf((String) next.get("TERM_DF"));
                item.setUid((Long) next.get("UID"));
                result.add(item);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when a cast throws.
            cursor.close();
        }

        return result;
    }

}
