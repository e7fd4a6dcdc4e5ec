/*
 * Writes, deletes and looks up raw rows together with their code rows. Each call runs in its own
 * transaction, which is committed on success or rolled back and rethrown as TrendRuntimeException
 * on failure, and the session is closed in every case. init and destroy do nothing here, so no
 * per-dataset state is kept between calls.
 */
package com.syrovia.trend.service.rdb;

import com.syrovia.trend.common.TrendRuntimeException;
import com.syrovia.trend.service.AbstractRawDataIndex;
import com.syrovia.trend.util.HibernateUtil;
import com.syrovia.trend.vo.Rawindex;
import com.syrovia.trend.vo.RawindexCode;
import com.syrovia.trend.work.index.IndexDataSetInput;

import java.io.IOException;

import org.hibernate.Query;
import org.hibernate.Session;

public class RdbRawDataIndex extends AbstractRawDataIndex {

	@Override
	protected void init(IndexDataSetInput indexData) throws IOException {
		
	}

	@Override
	protected void insert(Rawindex rawindexData) throws Exception{
		try {
			HibernateUtil.beginTransaction();
			
			Session session = HibernateUtil.getCurrentSession();

			// The parent row is saved first so it has its rawindexSeq before each code row is
			// stamped with it. The parent and all its codes commit together.
			session.save(rawindexData);
			
			for(RawindexCode code : rawindexData.getCodeValue()){
				code.setRawindexSeq(rawindexData.getRawindexSeq());
				session.save(code);
			}
			
			HibernateUtil.commitTransaction();
		}
		catch (Exception e) {
			HibernateUtil.rollbackTransaction();
			
			throw new TrendRuntimeException(e);
		}
		finally {
			HibernateUtil.closeSession();
		}
	}
	
	@Override
	protected void delete(Rawindex rawindexData) throws Exception{
		try {
			HibernateUtil.beginTransaction();
			
			Session session = HibernateUtil.getCurrentSession();
			
			// Code rows go first, found through their parent's docId and indexName; once the
			// parent rows are gone, this subquery would match nothing. Both deletes share one
			// transaction.
			String q = 
				"delete from RawindexCode " +
				"where rawindexSeq in (select rawindexSeq from Rawindex where docId = :docId and indexName = :indexName) "
				;
		
			Query query = session.createQuery(q);
			query.setParameter("docId", rawindexData.getDocId());
			query.setParameter("indexName", rawindexData.getIndexName());
			query.executeUpdate();
			
			q = 
				"delete from Rawindex " +
				"where docId = :docId and indexName = :indexName"
				;
			query = session.createQuery(q);
			query.setParameter("docId", rawindexData.getDocId());
			query.setParameter("indexName", rawindexData.getIndexName());
			query.executeUpdate();
			
			HibernateUtil.commitTransaction();
		}
		catch (Exception e) {
			HibernateUtil.rollbackTransaction();
			throw new TrendRuntimeException(e);
		}
		finally {
			HibernateUtil.closeSession();
		}
	}

	@Override
	protected String getDocumentPeriod(Rawindex rawindexData) {
		try {
			HibernateUtil.beginTransaction();
			
			Session session = HibernateUtil.getCurrentSession();
			
			String q = 
				"from Rawindex where docId = :docId and indexName = :indexName "
				;
	
			Query query = session.createQuery(q);
			query.setParameter("docId", rawindexData.getDocId());
			query.setParameter("indexName", rawindexData.getIndexName());
			
			// uniqueResult throws if more than one row matches docId and indexName, and that
			// surfaces as TrendRuntimeException. No matching row gives a null period.
			Rawindex rawindex = (Rawindex)query.uniqueResult();
		
			HibernateUtil.commitTransaction();
			
			return rawindex == null ? null : rawindex.getPeriod();
		}
		catch(Exception e){
			HibernateUtil.rollbackTransaction();
			
			throw new TrendRuntimeException(e);
		}
		finally {
			HibernateUtil.closeSession();
		}
	}
	
	@Override
	protected void destroy(IndexDataSetInput indexData) throws IOException {
	}

}
