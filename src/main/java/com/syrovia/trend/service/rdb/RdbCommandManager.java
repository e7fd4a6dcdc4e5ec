/*
 * Answers questions about stored raw data: which code names an index uses, which values one code
 * takes, which periods an index has, and which indexes exist for a rebuild. getFieldName joins a
 * transaction already in progress when there is one and otherwise manages its own. Every other
 * method opens, commits and closes its own transaction. Each method rolls back and wraps any
 * Exception in TrendRuntimeException.
 */
package com.syrovia.trend.service.rdb;

import com.syrovia.trend.common.TrendRuntimeException;
import com.syrovia.trend.service.AbstractCommandManager;
import com.syrovia.trend.util.HibernateUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

public class RdbCommandManager extends AbstractCommandManager {

	@Override
	public Set<String> getFieldName(String indexName) {
		// When a transaction is already active, this call runs inside it and leaves commit,
		// rollback and closing the session to its owner. joined is read once, so the begin and the
		// three cleanup branches stay paired.
		boolean joined = HibernateUtil.isActiveTransaction();
		try{
			if(!joined){
				HibernateUtil.beginTransaction();
			}

			Session session = HibernateUtil.getCurrentSession();
			
			String q = 
				"SELECT DISTINCT BB.codeName FROM Rawindex AA, RawindexCode BB " +
				" WHERE AA.rawindexSeq = BB.rawindexSeq " +
				"AND AA.indexName = :indexName";
	
			Query query = session.createQuery(q);
			
			query.setParameter("indexName", indexName);
	
			@SuppressWarnings("unchecked")
			List<String> result = query.list();

			if(!joined){
				HibernateUtil.commitTransaction();
			}
			
			return new HashSet<String>(result);
		}
		catch(Exception e){
			if(!joined){
				HibernateUtil.rollbackTransaction();
			}	

			throw new TrendRuntimeException(e);
		}
		finally{
			if(!joined){
				HibernateUtil.closeSession();
			}	
		}
	}

	@Override
	public Set<String> getFieldValue(String indexName, String fieldName) {
		try{
			HibernateUtil.beginTransaction();
		
			Session session = HibernateUtil.getCurrentSession();
			
			String q = 
				"SELECT DISTINCT BB.codeValue FROM Rawindex AA, RawindexCode BB " +
				" WHERE AA.rawindexSeq = BB.rawindexSeq " +
				"AND AA.indexName = :indexName AND BB.codeName = :codeName";
	
			Query query = session.createQuery(q);
			
			query.setParameter("indexName", indexName);
			query.setParameter("codeName", fieldName);
	
			@SuppressWarnings("unchecked")
			List<String> result = query.list();

			HibernateUtil.commitTransaction();
			
			// Each stored value is split on single spaces and every piece is added, so the values
			// "red blue" and "blue" give {red, blue}.
			Set<String> rtnValue = new HashSet<String>();
			
			for(String s : result){
				rtnValue.addAll(Arrays.asList(s.split(" ")));
			}
			
			return rtnValue;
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
	protected Set<String> getAllPeriod(String indexName) {

		// periods is set only when the query succeeds. On failure the catch throws, so the return
		// below never sees null.
		List<String> periods = null;
		
		try{
			HibernateUtil.beginTransaction();
			
			Session session = HibernateUtil.getCurrentSession();
			
			String q = 
				"SELECT DISTINCT period FROM Rawindex WHERE indexName = :indexName";
	
			Query query = session.createQuery(q);
			
			query.setParameter("indexName", indexName);
	
			@SuppressWarnings("unchecked")
			List<String> result = query.list();

			periods = result;
			
			HibernateUtil.commitTransaction();
		}
		catch(Exception e){
			HibernateUtil.rollbackTransaction();
			
			throw new TrendRuntimeException(e);
		}
		finally{
			HibernateUtil.closeSession();
		}

		return new HashSet<String>(periods);
	}

	/**
	 * Every index held in Rawindex is scheduled for a full rebuild; this store keeps no index
	 * directories under the index base directory.
	 */
	@Override
	public void rebuildAllTrend() {
		List<String> indexNames = null;

		try{
			HibernateUtil.beginTransaction();

			Session session = HibernateUtil.getCurrentSession();

			@SuppressWarnings("unchecked")
			List<String> result = session.createQuery("SELECT DISTINCT indexName FROM Rawindex").list();

			indexNames = result;

			HibernateUtil.commitTransaction();
		}
		catch(Exception e){
			HibernateUtil.rollbackTransaction();

			throw new TrendRuntimeException(e);
		}
		finally{
			HibernateUtil.closeSession();
		}

		// Rebuild tasks are queued only after the session has been closed, so the read transaction
		// is not held open while the tasks are added.
		for(String indexName : indexNames) {
			addRebuildTask(indexName);
		}
	}
}
