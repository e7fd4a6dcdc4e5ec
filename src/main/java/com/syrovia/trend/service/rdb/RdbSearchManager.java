/*
 * Fetches precomputed candidates for a search. getTerms reads them by group name in its own
 * committed transaction. getTermsDynamicMerge runs the base-class merge with a transaction open,
 * rolls back and wraps any Throwable, and always closes the session.
 */
package com.syrovia.trend.service.rdb;

import com.syrovia.trend.common.TrendRuntimeException;
import com.syrovia.trend.service.AbstractSearchManager;
import com.syrovia.trend.util.HibernateUtil;
import com.syrovia.trend.vo.CandidateIndex;
import com.syrovia.trend.work.search.SearchDataSetInput;

import java.util.Calendar;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class RdbSearchManager extends AbstractSearchManager {

	private static final long serialVersionUID = -3759017020953277982L;
	
	@Override
	protected List<CandidateIndex> getTerms(SearchDataSetInput searchCondition, Calendar time, String indexName) {
		List<String> groupNames = makeGroupName(searchCondition.getPeriod(), searchCondition.getCodes(), time, indexName);
		// Group names are inlined into the query as quoted literals rather than bound as
		// parameters, so RdbUtil's quote doubling is what keeps each name a single literal.
		String groupsCause = RdbUtil.makeArrayParameter(groupNames);
		
		try{
			HibernateUtil.beginTransaction();

			Session session = HibernateUtil.getCurrentSession();
			
			String q = "from CandidateIndex where indexName = :indexName and groupName in( "+groupsCause+")";
			
			Query query = session.createQuery(q);
			query.setParameter("indexName", indexName);

			@SuppressWarnings("unchecked")
			List<CandidateIndex> result = query.list();
			
			HibernateUtil.commitTransaction();
			
			return result;
		}
		catch(Exception e){
			HibernateUtil.rollbackTransaction();
			
			throw new TrendRuntimeException(e);
		}
		finally{
			HibernateUtil.closeSession();
		}
	}

	@Override
	protected List<CandidateIndex> getTermsDynamicMerge(SearchDataSetInput searchCondition, Calendar time, String indexName) {

		try{
			HibernateUtil.beginTransaction();
			
			// Returning from inside try still runs the finally block, so the session is closed
			// after the base-class result has been produced.
			return super.getTermsDynamicMerge(searchCondition, time, indexName);
		} catch (Throwable ex) {
			HibernateUtil.rollbackTransaction();
			throw new TrendRuntimeException(ex);
		} finally {
			HibernateUtil.closeSession();
		}
	}
}
