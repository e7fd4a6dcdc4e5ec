/*
 * Writes, deletes and reads single documents in a trend raw index. init resolves the raw index
 * path from the index name and must run before insert, delete or getDocumentPeriod, which all use
 * the two fields it sets. insert stores a document keyed by an untokenized id field, an int
 * PERIOD, prefixed code fields, CNT and an optional ORG_CNT. delete and getDocumentPeriod find a
 * document through an exact term on that key. destroy commits only when the input asks for it.
 */
package com.syrovia.trend.service.ifile;

import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.trend.service.AbstractRawDataIndex;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.TrendUtil;
import com.syrovia.trend.vo.Rawindex;
import com.syrovia.trend.work.index.IndexDataSetInput;
import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.FieldInfo.IndexOptions;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

public class IFileRawDataIndex extends AbstractRawDataIndex
{
	private IndexPathInfo IndexPathObject;
	private IndexObjectManager iManager;

	@Override
	protected void init(IndexDataSetInput indexData) throws IOException
	{
		String rawIndexName = TrendUtil.getRawIndexName(indexData.getIndexName());
			
		IndexPathObject = IndexPathManager.getPathObject(rawIndexName);
		iManager = IndexObjectManager.getInstance();
	}
	
	@Override
	protected void insert(Rawindex rawindexData) throws Exception
	{
		Field fld = null;
		Document doc = new Document();
		// The key field is untokenized, so the exact TermQuery from makeQuery finds this document
		// again for delete and getDocumentPeriod.
		fld = new Field(rawindexData.getKeyField(),rawindexData.getDocId(), Store.YES, Index.NOT_ANALYZED_NO_NORMS);
		fld.setIndexOptions(IndexOptions.DOCS_ONLY);
		doc.add(fld);

		NumericField periodFld = new NumericField("PERIOD", Field.Store.YES, true);
		// The period string must parse as an int. A NumberFormatException leaves this method and
		// nothing is added.
		periodFld.setIntValue(Integer.parseInt(rawindexData.getPeriod()));
		periodFld.setIndexOptions(IndexOptions.DOCS_ONLY);
		doc.add(periodFld);

		Map<String, String> codeMap = rawindexData.getCodeMap();
		for (Entry<String, String> entry : codeMap.entrySet()) 
		{
			// Code fields are analyzed, so a space-separated value becomes several terms. Each
			// term can be matched on its own by the TermQuery clauses in
			// IFileAnalysisManager.makeQuery.
			fld = new Field(new StringBuilder(String.valueOf(IN2TrendProperties.mCategoryPrefix)).append(entry.getKey()).toString(), entry.getValue(), Store.YES, Index.ANALYZED_NO_NORMS);
			fld.setIndexOptions(IndexOptions.DOCS_ONLY);
			doc.add(fld);
		}

		// CNT is stored but not searchable. convertRawindex reads it back as the document's
		// content.
		fld = new Field("CNT", rawindexData.getCnt(), Store.YES, Index.NO);
		fld.setIndexOptions(IndexOptions.DOCS_ONLY);
		doc.add(fld);

		String tStr = rawindexData.getOrgCnt();
		// ORG_CNT is added only when it is non-empty, so documents without it have no such field
		// at all.
		if(tStr!=null && tStr.length()>0)
		{
			fld = new Field("ORG_CNT", rawindexData.getOrgCnt(), Store.YES, Index.NO);
			fld.setIndexOptions(IndexOptions.DOCS_ONLY);
			doc.add(fld);
		}
		
		iManager.addDocument(IndexPathObject, null, doc,null);
	}
	
	@Override
	protected void delete(Rawindex rawindexData) throws Exception
	{
		Query query = makeQuery(rawindexData.getKeyField(), rawindexData.getDocId());
		if (query != null) {
			iManager.deleteDocument(IndexPathObject,query);
		}
	}

	@Override
	protected String getDocumentPeriod(Rawindex rawindexData)
	{
		Query query = makeQuery(rawindexData.getKeyField(), rawindexData.getDocId());
		IndexSearcher searcher = null;
		try {
			
			searcher = iManager.getIndexSearcher(IndexPathObject);
			
			// The method returns null when there is no searcher, no hit or an IOException. The
			// finally block still releases any searcher it obtained, even on the early returns.
			if (searcher == null)
				return null;

			TopDocs td = searcher.search(query, null, 1);

			if (td.totalHits == 0)
				return null;

			Document document = searcher.doc(td.scoreDocs[0].doc);
			// PERIOD was written as a stored NumericField, so get returns its decimal text.
			return document.get("PERIOD");
		} catch (IOException e) {			
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		} finally {
			if (searcher != null) {
				iManager.releaseIndexSearcher(IndexPathObject, searcher);
			}
		}
		return null;
	}

	@Override
	protected void destroy(IndexDataSetInput indexData) throws IOException
	{
		String rawIndexName = TrendUtil.getRawIndexName(indexData.getIndexName());
		IndexPathInfo indexPathObject = IndexPathManager.getPathObject(rawIndexName);
		
		// Without closeAtOnce this method makes no commit, and the added documents stay
		// uncommitted here.
		if (indexData.getCloseAtOnce())
		{
			IndexObjectManager.getInstance().commit(indexPathObject, false);
		}
	}

	private Query makeQuery(String keyField, String keyValue) {
		
		return new TermQuery(new Term(keyField,keyValue));
	
	}
	
}
