/*
 * Relational-database version of the analysis steps. runTaskWork and runMerge each wrap the
 * base-class run in one Hibernate transaction. They commit on success. On any Throwable they roll
 * back and rethrow it as TrendRuntimeException, and they close the session in every case. The
 * protected overrides supply the data access the base class works through. They take the current
 * session and open no transaction of their own, so they run inside whatever transaction the caller
 * has begun, such as the one these two methods open.
 */
package com.syrovia.trend.service.rdb;

import com.syrovia.trend.anaysis.CodeMixer;
import com.syrovia.trend.anaysis.PeriodRange;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.common.TrendRuntimeException;
import com.syrovia.trend.service.AbstractAnalysisManager;
import com.syrovia.trend.util.HibernateUtil;
import com.syrovia.trend.util.TrendConst;
import com.syrovia.trend.vo.CandidateIndex;
import com.syrovia.trend.vo.Rawindex;
import com.syrovia.trend.vo.RawindexCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.hibernate.Query;
import org.hibernate.Session;

public class RdbAnalysisManager extends AbstractAnalysisManager {

	@Override
	public int runTaskWork(Map<String, Set<String>> analysisData, TrendConst.PERIOD period) throws IOException {
		try{
			// The whole base-class run shares this one transaction, so a failure at any point also
			// rolls back every candidate saved or deleted before it. Any Throwable, checked or
			// not, comes out as TrendRuntimeException.
			HibernateUtil.beginTransaction();
			int analysisCount = super.runTaskWork(analysisData, period);
			HibernateUtil.commitTransaction();
			
			return analysisCount;
		}
		catch(Throwable ex){
			HibernateUtil.rollbackTransaction();
			throw new TrendRuntimeException(ex);
		}
		finally{
			HibernateUtil.closeSession();
		}
	}

	@Override
	public int runMerge(Map<String, Set<String>> analysisData, List<TrendConst.PERIOD> periodTaskList)
			throws IOException {
		try{
			// Same wrapping as runTaskWork: one transaction for the whole merge, rolled back and
			// wrapped on any Throwable.
			HibernateUtil.beginTransaction();
			int analysisCount = super.runMerge(analysisData, periodTaskList);
			HibernateUtil.commitTransaction();
			
			return analysisCount;
		}
		catch(Throwable ex){
			HibernateUtil.rollbackTransaction();
			throw new TrendRuntimeException(ex);
		}
		finally{
			HibernateUtil.closeSession();
		}
	}

	/**
	 * Collects the uids of candidates for one index and period type whose group name starts with
	 * the given prefix. The appended % makes the LIKE a prefix match, and the HashSet drops
	 * repeated uids.
	 */
	@Override
	protected Set<Long> searchCandidateSeq(String indexName,
			String groupNamePerfix, TrendConst.PERIOD mergePeriod) {
		Session session = HibernateUtil.getCurrentSession();

		String q =
			"select uid from CandidateIndex "+
			"where indexName = :indexName and periodType = :periodType " +
			"and groupName like :groupName "
			;
	
		Query query = session.createQuery(q);

		query.setParameter("indexName", indexName);
		query.setParameter("periodType", mergePeriod.name());
		query.setParameter("groupName", groupNamePerfix+"%");

		@SuppressWarnings("unchecked")
		List<Long> result = query.list();
		
		return new HashSet<Long>(result);
	}

	@Override
	protected CandidateIndex mergeRaw(PeriodRange periodRnage, String indexName, CodeMixer codeMixGenerator, TreeMap<String, String> codeMix) {
		Session session = HibernateUtil.getCurrentSession();
		
		StringBuffer q = new StringBuffer();
		// start is inclusive and end is exclusive. The bounds are compared as strings, so their
		// order matches time order only while period uses the same fixed-width yyyyMMddHH layout.
		q.append("from Rawindex AA where indexName = :indexName AND :start <= period AND period < :end ");
		// one EXISTS condition per code name/value pair
		for (int i = 0; i < codeMix.size(); i++) {
			q.append(" AND EXISTS (SELECT rawindexSeq FROM RawindexCode WHERE RAWINDEX_SEQ = AA.rawindexSeq" +
					" AND codeName = :codeName"+i+" AND codeValue = :codeValue"+i+")");
		}

		Query query = session.createQuery(q.toString());
		
		String start = periodRnage.getDetailStartIndexFormat("yyyyMMddHH");
		String end = periodRnage.getDetailEndIndexFormat("yyyyMMddHH");
		
		query.setParameter("indexName", indexName);
		query.setParameter("start", start);
		query.setParameter("end", end);
			
		int paramIdx = 0;
		
		// Parameter i is bound in the TreeMap's key order, for the same number of entries the loop
		// above used. For example, codeMix {gender=F, region=east} binds codeName0=gender,
		// codeValue0=F, codeName1=region and codeValue1=east, so a row must carry both codes to
		// match.
		for(Map.Entry<String, String> codeCondition : codeMix.entrySet()){

			query.setParameter("codeName"+paramIdx, codeCondition.getKey());
			query.setParameter("codeValue"+paramIdx, codeCondition.getValue());
			
			paramIdx++;
		}

		@SuppressWarnings("unchecked")
		List<Rawindex> result = query.list();
		
		// No matching raw rows means no candidate, and the caller gets null rather than an empty
		// one.
		if(result.size() == 0){
			return null;
		}
		
		// With a generator, each row's codes are loaded first, one query per row, so mergeTermItem
		// receives them. Without a generator the rows go in without their codes.
		if(codeMixGenerator != null){
			for(Rawindex r : result){
				findRawindexCode(r);
			}
		}
		
		TermResultItem[] terms = mergeTermItem(result, codeMixGenerator, indexName);
		String termString = getUnionTermString(terms);
		
		CandidateIndex candidate = new CandidateIndex();
		// docCount is the number of raw rows merged. The candidate is stored under the range's
		// upper period rather than its detail period.
		candidate.setUid(globalUidGenerator.nextId());
		candidate.setDocCount(result.size());
		String groupName = makeGroupName(periodRnage, codeMix);
		candidate.setGroupName(groupName);
		candidate.setIndexName(indexName);
		candidate.setPeriodType(periodRnage.getUpperPeriod().name());
		candidate.setTermDf(termString);
		
		return candidate;
	}

	@Override
	protected void deleteForUid(Set<Long> beforeUid) {
		for(Long seq : beforeUid){
			Session session = HibernateUtil.getCurrentSession();
			
			String q = 
				"delete from CandidateIndex where uid = :uid ";
	
			Query query = session.createQuery(q);
			query.setParameter("uid", seq);
			
			query.executeUpdate();
		}
	}

	@Override
	protected List<CandidateIndex> getCandidate(String indexName, PeriodRange range) {
		String st = range.getDetailStartIndexFormat();
		String ed = range.getDetailEndIndexFormat();
		
		Session session = HibernateUtil.getCurrentSession();
		
		String q = 
			"select uid, groupName from CandidateIndex " +
			" where indexName = :indexName " +
			"AND periodType = :periodType AND :st <= groupName AND groupName < :ed";

		Query query = session.createQuery(q);
		query.setParameter("indexName", indexName);
		query.setParameter("periodType", range.getDetailPeriod().name());
		query.setParameter("st", st);
		query.setParameter("ed", ed);
		
		@SuppressWarnings("unchecked")
		List<Object[]> result = query.list();
		List<CandidateIndex> candidateList = new ArrayList<CandidateIndex>();
		
		for(Object[] ci : result){
			CandidateIndex e = new CandidateIndex();
			e.setUid((Long)ci[0]);
			e.setGroupName((String)ci[1]);
			candidateList.add(e);
		}
		
		return candidateList;
	}

	@Override
	protected Set<Long> searchUid(String indexName, String groupNamePerfix, TrendConst.PERIOD periodType) {
		Session session = HibernateUtil.getCurrentSession();

		String q =
			"select uid from CandidateIndex  " +
			"where indexName = :indexName AND periodType = :periodType AND groupName like :groupName"
			;

		Query query = session.createQuery(q);
		
		query.setParameter("indexName", indexName);
		query.setParameter("periodType", periodType.name());
		query.setParameter("groupName", groupNamePerfix+"%");

		@SuppressWarnings("unchecked")
		List<Long> result = query.list();

		return new HashSet<Long>(result);
	}

	@Override
	protected List<CandidateIndex> getCandidate(Set<Long> uidSet) {

		Session session = HibernateUtil.getCurrentSession();

		// Seeding the list with -1 keeps the IN clause well formed when uidSet is empty; for
		// example, {5, 9} gives IN(-1,5,9).
		StringBuffer idArray = new StringBuffer("-1");
		for (Long uid : uidSet) {
			idArray.append("," + uid);
		}

		String q =
			"from CandidateIndex  " +
			"where uid IN(" + idArray + ")"
			;
		
		Query query = session.createQuery(q);

		@SuppressWarnings("unchecked")
		List<CandidateIndex> result = query.list();
		return result;
	}

	@Override
	protected void insertCandidateTerm(CandidateIndex candidate) {
		// The candidate is only saved into the current session, so it is committed or rolled back
		// with the caller's transaction.
		Session session = HibernateUtil.getCurrentSession();
		session.save(candidate);
	}
	
	/**
	 * Loads every code row belonging to one raw row and replaces that row's code list with them.
	 */
	private void findRawindexCode(Rawindex data){
		Session session = HibernateUtil.getCurrentSession();
		
		String q = "FROM RawindexCode where rawindexSeq = :rawindexSeq";

		Query query = session.createQuery(q);
		query.setParameter("rawindexSeq", data.getRawindexSeq());

		@SuppressWarnings("unchecked")
		List<RawindexCode> result = query.list();
		
		data.setCodeValue(result);
	}
}
