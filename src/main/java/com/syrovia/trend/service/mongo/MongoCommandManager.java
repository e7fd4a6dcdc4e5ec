package com.syrovia.trend.service.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.syrovia.trend.service.AbstractCommandManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Mongo 데이타셋 정보 가져오기
 */
public class MongoCommandManager extends AbstractCommandManager {

    /**
     * Distinct queries run over the raw collection, filtered by INDEX.
     */
    @Override
    public Set<String> getFieldName(String indexName) {
        // CATEGORY_NAME holds an array of keys, and distinct returns each array element once, so
        // every field name appears once.
        return distinctValue(indexName, "CATEGORY_NAME");
    }

    @Override
    public Set<String> getFieldValue(String indexName, String fieldName) {
        // Values are read from the list under "CATEGORY.<field>", again one entry per distinct
        // element.
        return distinctValue(indexName, new StringBuilder("CATEGORY.").append(fieldName).toString());
    }

    @Override
    protected Set<String> getAllPeriod(String indexName) {
        return distinctValue(indexName, "PERIOD");
    }

    /**
     * Every index held in the raw collection is scheduled for a full rebuild; this store keeps no
     * index directories under the index base directory.
     */
    @Override
    public void rebuildAllTrend() {
        List<String> indexNames = MongoDbProvider.getRawCollection().distinct("INDEX");
        for (String indexName : indexNames) {
            addRebuildTask(indexName);
        }
    }

    private Set<String> distinctValue(String indexName, String key) {
        DBCollection collection = MongoDbProvider.getRawCollection();
        BasicDBObject query = new BasicDBObject("INDEX", indexName);
        List<String> result = collection.distinct(key, query);
        return new HashSet<String>(result);
    }
}
