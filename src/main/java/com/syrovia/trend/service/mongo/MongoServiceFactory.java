/*
 * Supplies the MongoDB implementations of the raw-data indexer, search manager, command manager
 * and analysis manager, creating a new object on each getter call. Only init calls createIndex, so
 * the collections get their secondary indexes only if init runs.
 */
package com.syrovia.trend.service.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.syrovia.trend.service.AbstractAnalysisManager;
import com.syrovia.trend.service.AbstractCommandManager;
import com.syrovia.trend.service.AbstractRawDataIndex;
import com.syrovia.trend.service.AbstractSearchManager;
import com.syrovia.trend.service.ServiceFactory;

import java.util.List;

/**
 * Mongo 실행 팩토리
 */
public class MongoServiceFactory implements ServiceFactory {

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#init()
     */
    @Override
    public void init() {
        createIndex();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#getRawDataIndex()
     */
    @Override
    public AbstractRawDataIndex getRawDataIndex() {
        return new MongoRawDataIndex();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#getSearchManager()
     */
    @Override
    public AbstractSearchManager getSearchManager() {
        return new MongoSearchManager();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#getCommandManager()
     */
    @Override
    public AbstractCommandManager getCommandManager() {
        return new MongoCommandManager();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#getAnalysisManager()
     */
    @Override
    public AbstractAnalysisManager getAnalysisManager() {
        return new MongoAnalysisManager();
    }

    /**
     * Each collection is checked separately and gets its indexes only when getIndexInfo returns an
     * empty list. Any existing index, even an unrelated one, skips the whole set for that
     * collection.
     */
    private void createIndex() {
        DBCollection rawCollection = MongoDbProvider.getTrendDb().getCollection("RAWINDEX_");
        List<DBObject> index = rawCollection.getIndexInfo();
        if (index.size() == 0) {
            BasicDBObject keys = new BasicDBObject();
            // The DOC_ID index backs the delete and period lookup in MongoRawDataIndex. The
            // (PERIOD, INDEX) compound index backs mergeRaw's period range within one index.
            keys.put("DOC_ID", 1);
            rawCollection.createIndex(keys);

            keys = new BasicDBObject();
            keys.put("PERIOD", 1);
            keys.put("INDEX", 1);
            rawCollection.createIndex(keys);
        }

        // These collection names repeat the literals in MongoDbProvider, so renaming either side
        // alone puts the indexes on the wrong collection. (GROUP_NAME, INDEX) backs the group name
        // lookups within an index.
        DBCollection candiateCollection = MongoDbProvider.getTrendDb().getCollection("CANDIDATE_INDEX_");
        index = candiateCollection.getIndexInfo();
        if (index.size() == 0) {
            BasicDBObject keys = new BasicDBObject();
            keys.put("GROUP_NAME", 1);
            keys.put("INDEX", 1);
            candiateCollection.createIndex(keys);
        }
    }
}
