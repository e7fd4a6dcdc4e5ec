/*
 * Opens one MongoDB connection and database when the class is first loaded and hands out the raw
 * and candidate collections by fixed names. Any setup failure is rethrown as a RuntimeException,
 * which makes class initialisation fail for every caller.
 */
package com.syrovia.trend.service.mongo;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.Mongo;
import com.syrovia.trend.util.IN2TrendProperties;

/**
 * MongoDB 관련 Provider
 */
public class MongoDbProvider {

    private static final Mongo   CONNECTION;

    private static final DB      DB;

    static {
        try {
            String tStr = IN2TrendProperties.mStoreServiceMongoConnection;
            if (tStr == null || tStr.length() == 0) {
                throw new RuntimeException("Not Setting MongoDB Connection.");
            }
            // The setting is expected as host:port:database, e.g. localhost:27017:trend. A missing
            // part or a non-numeric port throws, and the catch below wraps it.
            String[] tokens = IN2TrendProperties.mStoreServiceMongoConnection.split(":");
            CONNECTION = new Mongo(tokens[0], Integer.parseInt(tokens[1]));
            DB = CONNECTION.getDB(tokens[2]);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public static DB getTrendDb() {
        return DB;
    }

    public static DBCollection getRawCollection() {
        return DB.getCollection("RAWINDEX_");
    }

    public static DBCollection getCandidateCollection() {
        return DB.getCollection("CANDIDATE_INDEX_");
    }

}
