/*
 * Stores, removes and looks up raw documents in the MongoDB raw collection, one document per
 * Rawindex identified by DOC_ID and INDEX. init and destroy do nothing, and every call fetches the
 * collection from MongoDbProvider, so no call order is needed.
 */
package com.syrovia.trend.service.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.syrovia.trend.service.AbstractRawDataIndex;
import com.syrovia.trend.vo.Rawindex;
import com.syrovia.trend.work.index.IndexDataSetInput;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 백업된 데이터 복구 및 RAW 데이터 색인
 */
public class MongoRawDataIndex extends AbstractRawDataIndex {

    @Override
    protected void init(IndexDataSetInput indexData) throws IOException {

    }

    @Override
    protected void insert(Rawindex rawindexData) throws Exception {

        DBCollection collection = MongoDbProvider.getRawCollection();
        BasicDBObject obj = new BasicDBObject();
        obj.put("INDEX", rawindexData.getIndexName());
        obj.put("DOC_ID", rawindexData.getDocId());
        obj.put("PERIOD", rawindexData.getPeriod());
        obj.put("CNT", rawindexData.getCnt());

        Map<String, List<String>> codeMapList = rawindexData.getCodeMapList();
        // CATEGORY maps each field name to its list of values, which the CATEGORY.<field> queries
        // match against. CATEGORY_NAME keeps only the field names so their distinct values can be
        // read.
        obj.put("CATEGORY", codeMapList);
        obj.put("CATEGORY_NAME", codeMapList.keySet());

        String tStr = rawindexData.getOrgCnt();
        // ORG_CNT is left out entirely when null or empty instead of being stored blank.
        if (tStr != null && tStr.length() > 0) {
            obj.put("ORG_CNT", rawindexData.getOrgCnt());
        }

        collection.insert(obj);
    }

    @Override
    protected void delete(Rawindex rawindexData) throws Exception {
        DBCollection collection = MongoDbProvider.getRawCollection();
        BasicDBObject obj = new BasicDBObject();
        obj.put("DOC_ID", rawindexData.getDocId());
        obj.put("INDEX", rawindexData.getIndexName());
        // Removes every raw document with this DOC_ID in this index, not only the first one.
        collection.remove(obj);
    }

    @Override
    protected void destroy(IndexDataSetInput indexData) throws IOException {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syrovia.trend.service.AbstractRawDataIndex#getDocumentPeriod(com.syrovia
     * .trend.vo.Rawindex)
     */
    @Override
    protected String getDocumentPeriod(Rawindex rawindexData) {
        DBCollection collection = MongoDbProvider.getRawCollection();
        BasicDBObject searchQuery = new BasicDBObject();
        searchQuery.put("DOC_ID", rawindexData.getDocId());
        searchQuery.put("INDEX", rawindexData.getIndexName());

        BasicDBObject selectField = new BasicDBObject();
        selectField.put("PERIOD", 1);

        // Only PERIOD is projected. If several documents share the DOC_ID, the first one the
        // cursor returns wins, and null means no such document is stored.
        DBCursor cursor = collection.find(searchQuery, selectField);

        try {
            if (cursor.hasNext()) {
                DBObject next = cursor.next();
                return (String) next.get("PERIOD");

            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }
}
