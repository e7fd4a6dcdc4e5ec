/*
 * Carries out the analysis steps against MongoDB. mergeRaw reads raw documents for a period range
 * and one combination of category values and folds them into a single CandidateIndex.
 * insertCandidateTerm then writes that candidate to the candidate collection under a freshly drawn
 * UID. The other methods find candidate UIDs by index, period type and group name prefix or range,
 * load candidates by UID, and delete them by UID. Each method fetches its collection from
 * MongoDbProvider per call and keeps no state besides the inherited UID generator.
 */
package com.syrovia.trend.service.mongo;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;
import com.syrovia.trend.anaysis.CodeMixer;
import com.syrovia.trend.anaysis.PeriodRange;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.service.AbstractAnalysisManager;
import com.syrovia.trend.util.TrendConst;
import com.syrovia.trend.vo.CandidateIndex;
import com.syrovia.trend.vo.Rawindex;
import com.syrovia.trend.vo.RawindexCode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Mongo 분석
 */
public class MongoAnalysisManager extends AbstractAnalysisManager {

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.AbstractAnalysisManager#searchCandidateSeq
     * (java.lang.String, java.lang.String,
     * com.syrovia.trend.util.TrendConst.PERIOD)
     */
    @Override
    protected Set<Long> searchCandidateSeq(String indexName, String groupNamePerfix, TrendConst.PERIOD mergePeriod) {

        DBCollection collection = MongoDbProvider.getCandidateCollection();

        BasicDBObject query = new BasicDBObject();
        query.put("INDEX", indexName);
        query.put("PERIOD_TYPE", mergePeriod.name());
        // The ^ anchor makes only group names that begin with the prefix match, not ones that
        // merely contain it.
        query.put("GROUP_NAME", new BasicDBObject("$regex", new StringBuilder("^").append(groupNamePerfix).toString()));
        // Only UID is projected, and it is cast to Long, so candidate documents must store UID as
        // a 64-bit integer.
        DBCursor cursor = collection.find(query, new BasicDBObject("UID", 1));

        // A set, so duplicate UIDs collapse and cursor order is not kept.
        Set<Long> result = new HashSet<Long>();
        while (cursor.hasNext()) {
            DBObject next = cursor.next();
            result.add((Long) next.get("UID"));
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.AbstractAnalysisManager#mergeRaw(com.syrovia
     * .trend.anaysis.PeriodRange, java.lang.String,
     * com.syrovia.trend.anaysis.CodeMixer, java.util.TreeMap)
     */
    @Override
    protected CandidateIndex mergeRaw(PeriodRange periodRnage, String indexName, CodeMixer codeMixGenerator, TreeMap<String, String> codeMix) {
        // Both bounds use hour precision. With $gte start and $lt end the range is half-open, so a
        // raw document whose PERIOD equals end belongs to the following range.
        String start = periodRnage.getDetailStartIndexFormat("yyyyMMddHH");
        String end = periodRnage.getDetailEndIndexFormat("yyyyMMddHH");

        BasicDBObject query = new BasicDBObject();
        query.put("INDEX", indexName);

        BasicDBObject between = new BasicDBObject();
        between.put("$gte", start);
        between.put("$lt", end);
        query.put("PERIOD", between);

        // Each entry becomes CATEGORY.<field> = value, and all entries must hold together. Because
        // each CATEGORY field holds a list, MongoDB matches when any element equals the value. For
        // example, {K1: a, K2: b} needs a among the K1 values and b among the K2 values.
        for (Map.Entry<String, String> codeCondition : codeMix.entrySet()) {
            query.put(new StringBuilder("CATEGORY.").append(codeCondition.getKey()).toString(), codeCondition.getValue());
        }
        DBCollection rawCollection = MongoDbProvider.getRawCollection();
        DBCursor record = rawCollection.find(query);
        // When no raw document matches, the result is null rather than an empty candidate, so
        // nothing is built for that combination.
        if (record.size() == 0) {
            return null;
        }

        // Converting drains the cursor, and docCount below is the number of raw documents matched.
        List<Rawindex> result = convertRawindexList(record);
        TermResultItem[] terms = mergeTermItem(result, codeMixGenerator, indexName);

        String termString = getUnionTermString(terms);

        CandidateIndex candidate = new CandidateIndex();
        // This uid comes from the shared generator; insertCandidateTerm draws another one from it
        // when storing rather than copying this value.
        candidate.setUid(globalUidGenerator.nextId());
        candidate.setDocCount(result.size());
        String groupName = makeGroupName(periodRnage, codeMix);
        candidate.setGroupName(groupName);
        candidate.setIndexName(indexName);
        // The candidate is stored under the range's upper period, the type that searchUid and
        // searchCandidateSeq later filter on.
        candidate.setPeriodType(periodRnage.getUpperPeriod().name());
        candidate.setTermDf(termString);

        return candidate;
    }

    /**
     * Builds one Rawindex per raw document and flattens CATEGORY into one RawindexCode per field
     * and value pair. For example, CATEGORY {K: [a, b]} gives (K, a) and (K, b).
     */
    private List<Rawindex> convertRawindexList(DBCursor record) {
        List<Rawindex> result = new ArrayList<Rawindex>();
        while (record.hasNext()) {
            DBObject item = record.next();
            Rawindex raw = new Rawindex();
            raw.setCnt((String) item.get("CNT"));
            raw.setDocId((String) item.get("DOC_ID"));
            raw.setIndexName((String) item.get("INDEX"));
            raw.setDocId((String) item.get("DOC_ID"));
            // ORG_CNT is written only when non-empty, so it comes back null for documents without
            // it.
            raw.setOrgCnt((String) item.get("ORG_CNT"));
            raw.setPeriod((String) item.get("PERIOD"));

            /*
             * <"ADDR", <"경기도", "인천">>
             */
            List<RawindexCode> codeValue = new ArrayList<RawindexCode>();
            // The casts require CATEGORY to be present as an embedded document whose every value
            // is a list of strings.
            BasicDBObject category = (BasicDBObject) item.get("CATEGORY");
            for (Map.Entry<String, Object> code : category.entrySet()) {
                String fieldName = code.getKey();
                BasicDBList codes = (BasicDBList) code.getValue();

                for (int i = 0; i < codes.size(); i++) {
                    String value = (String) codes.get(i);
                    codeValue.add(new RawindexCode(fieldName, value));
                }
            }

            raw.setCodeValue(codeValue);
            result.add(raw);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syrovia.trend.service.AbstractAnalysisManager#deleteForUid(java.util.Set
     * )
     */
    @Override
    protected void deleteForUid(Set<Long> beforeUid) {
        // Removes every candidate document whose UID is in the set, and waits for the server to
        // acknowledge the remove before returning.
        DBCollection collection = MongoDbProvider.getCandidateCollection();
        collection.remove(new BasicDBObject("UID", new BasicDBObject("$in", beforeUid)), WriteConcern.SAFE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.AbstractAnalysisManager#getCandidate(java.lang
     * .String, com.syrovia.trend.anaysis.PeriodRange)
     */
    @Override
    protected List<CandidateIndex> getCandidate(String indexName, PeriodRange range) {

        // Group names are compared as strings against these bounds, so a candidate is selected
        // when its group name sorts at or after st and before ed.
        String st = range.getDetailStartIndexFormat();
        String ed = range.getDetailEndIndexFormat();

        DBCollection collection = MongoDbProvider.getCandidateCollection();

        BasicDBObject query = new BasicDBObject();
        query.put("INDEX", indexName);
        query.put("PERIOD_TYPE", range.getDetailPeriod().name());

        BasicDBObject between = new BasicDBObject();
        between.put("$gte", st);
        between.put("$lt", ed);

        query.put("GROUP_NAME", between);

        // Only UID and GROUP_NAME are projected, so the returned candidates carry nothing else.
        BasicDBObject keys = new BasicDBObject();
        keys.put("UID", 1);
        keys.put("GROUP_NAME", 1);

        DBCursor record = collection.find(query, keys);
        List<CandidateIndex> candidateList = new ArrayList<CandidateIndex>();
        while (record.hasNext()) {
            DBObject item = record.next();
            CandidateIndex ci = new CandidateIndex();
            ci.setUid((Long) item.get("UID"));
            ci.setGroupName((String) item.get("GROUP_NAME"));
            candidateList.add(ci);
        }

        return candidateList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.AbstractAnalysisManager#searchUid(java.lang.
     * String, java.lang.String, com.syrovia.trend.util.TrendConst.PERIOD)
     */
    @Override
    protected Set<Long> searchUid(String indexName, String groupNamePerfix, TrendConst.PERIOD periodType) {
        // Uses the same filter as searchCandidateSeq: the index, the period type, and group names
        // that begin with the prefix.
        DBCollection collection = MongoDbProvider.getCandidateCollection();

        BasicDBObject query = new BasicDBObject();
        query.put("INDEX", indexName);
        query.put("PERIOD_TYPE", periodType.name());
        query.put("GROUP_NAME", new BasicDBObject("$regex", new StringBuilder("^").append(groupNamePerfix).toString()));
        DBCursor record = collection.find(query, new BasicDBObject("UID", 1));

        Set<Long> result = new HashSet<Long>();
        while (record.hasNext()) {
            DBObject item = record.next();
            result.add((Long) item.get("UID"));
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syrovia.trend.service.AbstractAnalysisManager#getCandidate(java.util.Set
     * )
     */
    @Override
    protected List<CandidateIndex> getCandidate(Set<Long> uidSet) {
        DBCollection collection = MongoDbProvider.getCandidateCollection();
        BasicDBObject query = new BasicDBObject();
        // Fetches all documents whose UID is in the set; results follow cursor order, not set
        // order.
        query.put("UID", new BasicDBObject("$in", uidSet));

        DBCursor record = collection.find(query);
        List<CandidateIndex> result = new ArrayList<CandidateIndex>();
        while (record.hasNext()) {

            DBObject item = record.next();
            CandidateIndex candidate = new CandidateIndex();
            // Only TERM_DF and DOC_COUNT are copied, and DOC_COUNT is cast to Integer, so it must
            // be stored as a 32-bit integer.
            candidate.setTermDf((String) item.get("TERM_DF"));
            candidate.setDocCount((Integer) item.get("DOC_COUNT"));
            result.add(candidate);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.syrovia.trend.service.AbstractAnalysisManager#insertCandidateTerm(com
     * .syrovia.trend.vo.CandidateIndex)
     */
    @Override
    protected void insertCandidateTerm(CandidateIndex candidate) {
        DBCollection collection = MongoDbProvider.getCandidateCollection();

        BasicDBObject obj = new BasicDBObject();
        // A new UID is drawn from the generator here instead of copying candidate.getUid().
        obj.put("UID", globalUidGenerator.nextId());
        obj.put("DOC_COUNT", candidate.getDocCount());
        obj.put("GROUP_NAME", candidate.getGroupName());
        obj.put("INDEX", candidate.getIndexName());
        obj.put("PERIOD_TYPE", candidate.getPeriodType());
        obj.put("TERM_DF", candidate.getTermDf());

        // This is a plain insert with the collection's default write concern, unlike the
        // acknowledged remove in deleteForUid.
        collection.insert(obj);
    }

}
