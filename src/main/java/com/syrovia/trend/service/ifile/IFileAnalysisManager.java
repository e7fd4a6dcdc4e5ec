/*
 * Builds merged trend candidates from the raw index and stores, finds, reads and deletes them in
 * the candidate index. beforeRunTaskWork must run first: it resolves CANDIDATE_INDEX_<name> and
 * RAWINDEX_<name> and opens one searcher on each, and every other method reads those fields.
 * afterRunTaskWork then commits the candidate index and releases both searchers. Between the two,
 * mergeRaw turns raw documents that match a period range and a code mix into a CandidateIndex, and
 * insertCandidateTerm writes it. The UID lookups feed deleteForUid and getCandidate(Set). Most
 * failures are logged and yield an empty set, an empty list or null rather than an exception.
 */
package com.syrovia.trend.service.ifile;

import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.trend.anaysis.CodeMixer;
import com.syrovia.trend.anaysis.PeriodRange;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.service.AbstractAnalysisManager;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.TrendConst.PERIOD;
import com.syrovia.trend.vo.CandidateIndex;
import com.syrovia.trend.vo.Rawindex;
import com.syrovia.trend.vo.RawindexCode;
import com.syrovia.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.index.FieldInfo.IndexOptions;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.NumericUtils;
import org.apache.lucene.util.OpenBitSet;

public class IFileAnalysisManager extends AbstractAnalysisManager
{
	/**
	 * Field selectors passed to IndexSearcher.doc. The three built with true list exactly the
	 * stored fields their callers then read. The fourth is built with false and ORG_CNT, a field
	 * convertRawindex never reads.
	 */
	private static final FieldSelector SELECTOR_UID = new ChoiceFieldSelector(true, "UID");
	private static final FieldSelector SELECTOR_UID_GROUP_NAME = new ChoiceFieldSelector(true, "UID", "GROUP_NAME");
	private static final FieldSelector SELECTOR_TERM_DF_DOC_COUNT = new ChoiceFieldSelector(true, "TERM_DF", "DOC_COUNT");
	private static final FieldSelector SELECTOR_EX_ORG_CONTENT = new ChoiceFieldSelector(false, "ORG_CNT");

	/**
	 * These four fields are set by beforeRunTaskWork, shared by every query in one run, and
	 * released by afterRunTaskWork.
	 */
	protected IndexSearcher candidateIndexSearcher;
	private IndexPathInfo candidateIndexPathObject;
	private IndexSearcher rawIndexSearcher;
	private IndexPathInfo rawIndexPathObject;
	
	
	@Override
	protected void beforeRunTaskWork(String indexName)
	{
		try
		{
			String cndIdx = new StringBuilder("CANDIDATE_INDEX_").append(indexName).toString();
			candidateIndexPathObject = IndexPathManager.getPathObject(cndIdx);
			candidateIndexSearcher = IndexObjectManager.getInstance().getIndexSearcher(candidateIndexPathObject); 
			
			String rawIndex = new StringBuilder("RAWINDEX_").append(indexName).toString();
			rawIndexPathObject = IndexPathManager.getPathObject(rawIndex);
			rawIndexSearcher = IndexObjectManager.getInstance().getIndexSearcher(rawIndexPathObject);
		} catch (IOException e)
		{
			// Wrapping the IOException stops the run before any query can use a missing searcher.
			throw new RuntimeException(e);
		}
	}
	@Override
	protected void afterRunTaskWork(String indexName)
	{
		// The commit comes before the searchers are released. The null checks below still release
		// whichever searcher beforeRunTaskWork managed to open.
		IndexObjectManager.getInstance().commit(candidateIndexPathObject, false);
		
		if (rawIndexSearcher != null)
		{
			IndexObjectManager.getInstance().releaseIndexSearcher(rawIndexPathObject, rawIndexSearcher);
		}
		
		if(candidateIndexSearcher!=null)
		{
			IndexObjectManager.getInstance().releaseIndexSearcher(candidateIndexPathObject, candidateIndexSearcher);
		}
	}
	
	@Override
	protected Set<Long> searchCandidateSeq(String indexName, String groupNamePerfix, PERIOD mergePeriod)
	{		
		Set<Long> uidSet = new HashSet<>();

		if (candidateIndexSearcher == null)	return uidSet;

		// Both clauses are MUST. A document matches only if its untokenized GROUP_NAME starts with
		// the prefix and its PERIOD_TYPE equals the enum name exactly.
		BooleanQuery query = new BooleanQuery();
		Term groupTerm = new Term("GROUP_NAME", groupNamePerfix);
		PrefixQuery perfixQuery = new PrefixQuery(groupTerm);
		query.add(perfixQuery, Occur.MUST);

		TermQuery periodQuery = new TermQuery(new Term("PERIOD_TYPE", mergePeriod.name()));
		query.add(periodQuery, Occur.MUST);

		try
		{
			OpenBitSet bits = new OpenBitSet();
			// The collector marks each matching document id in the bit set, and the ids are then
			// walked in ascending order.
			candidateIndexSearcher.search(query, new SearchCollector(bits));
		
			if (bits.cardinality() == 0) return uidSet;

			int index=-1;
			while ((index = bits.nextSetBit(index + 1)) != -1) 
			{
				Document document = candidateIndexSearcher.doc(index, SELECTOR_UID);
				// UID is written as a stored NumericField, so its stored text is the decimal
				// number, which parseLong reads back.
				Long uid = Long.parseLong(document.get("UID"));
				uidSet.add(uid);
			}
		} catch (Exception e)
		{
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}

		return uidSet;
	}
	
	
	@Override
	protected CandidateIndex mergeRaw(PeriodRange periodRnage, String indexName, CodeMixer codeMixGenerator, TreeMap<String, String> codeMix)
	{
		// With a null codeMix, the query holds only the PERIOD range, so every raw document in the
		// period is merged.
		BooleanQuery completeQuery = makeQuery(periodRnage, codeMix);

		try
		{
			OpenBitSet bits = new OpenBitSet();
			rawIndexSearcher.search(completeQuery, new SearchCollector(bits));
			
			// A period with no matching raw documents produces no candidate rather than an empty
			// one.
			if (bits.cardinality() == 0) return null;

			List<Rawindex> rawData = convertRawindex(rawIndexSearcher, bits, codeMixGenerator);
			TermResultItem[] terms = mergeTermItem(rawData, codeMixGenerator, indexName);

			String termString = AbstractAnalysisManager.getUnionTermString(terms);

			CandidateIndex candidate = new CandidateIndex();
			candidate.setUid(globalUidGenerator.nextId());
			// DocCount is the hit count, not rawData.size(). convertRawindex skips documents it
			// fails to read, so the two can differ.
			candidate.setDocCount((int) bits.cardinality());
			String groupName = AbstractAnalysisManager.makeGroupName(periodRnage, codeMix);
			candidate.setGroupName(groupName);
			candidate.setIndexName(indexName);
			// The candidate is labelled with the upper period. getCandidate(String, PeriodRange)
			// instead looks up candidates by the detail period.
			candidate.setPeriodType(periodRnage.getUpperPeriod().name());
			candidate.setTermDf(termString);

			return candidate;
		} catch (IOException e)
		{			
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}

		return null;
	}
	
	
	private BooleanQuery makeQuery(PeriodRange periodRnage, TreeMap<String, String> codeMix)
	{
		BooleanQuery completeQuery = new BooleanQuery();
		
		// Both bounds are ten-digit yyyyMMddHH strings parsed as int, which matches the int PERIOD
		// field that IFileRawDataIndex.insert writes.
		String startStr =periodRnage.getDetailStartIndexFormat("yyyyMMddHH");
		String endStr = periodRnage.getDetailEndIndexFormat("yyyyMMddHH");
		int startDate = Integer.parseInt(startStr);
		int endDate = Integer.parseInt(endStr);
		
		// The start is inclusive and the end exclusive, so adjacent ranges that share a boundary
		// hour never count a document twice.
		NumericRangeQuery<Integer> range = NumericRangeQuery.newIntRange("PERIOD", startDate, endDate, true, false);
		completeQuery.add(range, Occur.MUST);
		
		if (codeMix == null)
		{
			return completeQuery;
		}

		// Each entry becomes a required exact term on the prefixed field. For example, {A=1, B=2}
		// requires prefix+"A" to hold the token "1" and prefix+"B" to hold "2". The TreeMap
		// iterates its keys in sorted order.
		for (Entry<String, String> c : codeMix.entrySet())
		{
			String key = new StringBuilder(String.valueOf(IN2TrendProperties.mCategoryPrefix)).append(c.getKey()).toString();
			String value = c.getValue();
			TermQuery codeQuery = new TermQuery(new Term(key, value));
			completeQuery.add(codeQuery, Occur.MUST);
		}

		return completeQuery;
	}
	
	
	private List<Rawindex> convertRawindex(IndexSearcher rawIndexSearcher,OpenBitSet bits, CodeMixer codeMixGenerator)
	{
		int index=-1;

		List<Rawindex> rawData = new ArrayList<>();

		while ((index = bits.nextSetBit(index + 1)) != -1) 
		{
			try
			{
				Document doc = rawIndexSearcher.doc(index, SELECTOR_EX_ORG_CONTENT);

				Rawindex raw = new Rawindex();
				raw.setCnt(doc.get("CNT"));

				if (codeMixGenerator != null)
				{
					for (String fieldName : codeMixGenerator.getFieldNames())
					{
						// The stored value of a code field can hold several space-separated codes.
						// For example, "x y" on field F yields RawindexCode(F, "x") and
						// RawindexCode(F, "y").
						String value = doc.get(new StringBuilder(String.valueOf(IN2TrendProperties.mCategoryPrefix)).append(fieldName).toString());

						if (value == null)
							continue;

						String[] codeToken = value.split(" ");

						for (String cv : codeToken)
						{
							RawindexCode rawCode = new RawindexCode(fieldName, cv);
							raw.addRawindexCode(rawCode);
						}
					}
				}

				rawData.add(raw);
			} catch (Exception e)
			{
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			}
		}

		return rawData;
	}
	

	@Override
	protected void deleteForUid(Set<Long> beforeUid)
	{
		try
		{
			for (long uid : beforeUid)
			{
				// longToPrefixCoded with its default shift of 0 gives the full-precision term that
				// the NumericField UID indexed, so the term matches exactly one stored id.
				Term term = new Term("UID", NumericUtils.longToPrefixCoded(uid));
				IndexObjectManager.getInstance().deleteDocument(candidateIndexPathObject, term);
			}
		} catch (Exception e)
		{
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}
	
	
	/**
	 * Returns candidates of the detail period whose GROUP_NAME sorts, as a string, within [start,
	 * end), none when the index has no candidate index yet. Only UID and GROUP_NAME are filled in.
	 */
	@Override
	protected List<CandidateIndex> getCandidate(String indexName, PeriodRange range)
	{
		BooleanQuery completeQuery = new BooleanQuery();

		TermQuery periodQuery = new TermQuery(new Term("PERIOD_TYPE", range.getDetailPeriod().name()));
		completeQuery.add(periodQuery, Occur.MUST);

		String st = range.getDetailStartIndexFormat();
		String ed = range.getDetailEndIndexFormat();

		TermRangeQuery dateRange = new TermRangeQuery("GROUP_NAME", st, ed, true, false);
		completeQuery.add(dateRange, Occur.MUST);

		List<CandidateIndex> candidateList = new ArrayList<>();

		if (candidateIndexSearcher == null)	return candidateList;

		OpenBitSet bits = new OpenBitSet();

		try
		{
			candidateIndexSearcher.search(completeQuery, new SearchCollector(bits));		

			if (bits.cardinality() == 0) return candidateList;

			int index=-1;
			while ((index = bits.nextSetBit(index + 1)) != -1) 
			{
				Document document = candidateIndexSearcher.doc(index, SELECTOR_UID_GROUP_NAME);
				CandidateIndex ci = new CandidateIndex();
				Long uid = Long.parseLong(document.get("UID"));
				ci.setUid(uid);
				ci.setGroupName(document.get("GROUP_NAME"));
				candidateList.add(ci);
			}

		} catch (IOException e)
		{
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}

		return candidateList;
	}
	@Override
	protected Set<Long> searchUid(String indexName, String groupNamePerfix, PERIOD periodType)
	{
		Set<Long> uidSet = new HashSet<>();
		
		if (candidateIndexSearcher == null)	return uidSet;
		
		BooleanQuery query = new BooleanQuery();
		Term groupTerm = new Term("GROUP_NAME", groupNamePerfix);
		
		PrefixQuery perfixQuery = new PrefixQuery(groupTerm);
		query.add(perfixQuery, Occur.MUST);
		
		TermQuery periodQuery = new TermQuery(new Term("PERIOD_TYPE", periodType.name()));
		query.add(periodQuery, Occur.MUST);

		try
		{
			OpenBitSet bits = new OpenBitSet();
			candidateIndexSearcher.search(query, new SearchCollector(bits));
		
			if (bits.cardinality() == 0) return uidSet;
	
			int index=-1;
			while ((index = bits.nextSetBit(index + 1)) != -1)
			{
				Document document = candidateIndexSearcher.doc(index, SELECTOR_UID);
				Long uid = Long.parseLong(document.get("UID"));
				uidSet.add(uid);
			}
		} catch (Exception e)
		{
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}

		return uidSet;
	}
	@Override
	protected List<CandidateIndex> getCandidate(Set<Long> uidSet)
	{
		List<CandidateIndex> result = new ArrayList<>();

		for (Long uid : uidSet)
		{
			try
			{
				TermQuery query = new TermQuery(new Term("UID", NumericUtils.longToPrefixCoded(uid)));
				// Only the first hit is needed because each UID is written once with a fresh id.
				TopDocs td = candidateIndexSearcher.search(query, null, 1); 

				if (td == null) continue;
				if (td.totalHits == 0) continue;
				
				Document document = candidateIndexSearcher.doc(td.scoreDocs[0].doc, SELECTOR_TERM_DF_DOC_COUNT);
				
				// Only DocCount and TermDf are filled in. A uid that has no hit or fails to parse
				// is skipped, so the result can be shorter than uidSet.
				CandidateIndex candidate = new CandidateIndex();
				int count = Integer.parseInt(document.get("DOC_COUNT"));
				candidate.setDocCount(count);
				candidate.setTermDf(document.get("TERM_DF"));
				
				result.add(candidate);
			} catch (Exception e)
			{
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			}
		}

		return result;
	}
	@Override
	protected void insertCandidateTerm(CandidateIndex candidate)
	{
		Document candidateDoc = new Document();
		
		NumericField uidField = new NumericField("UID", Field.Store.YES, true);
		// The stored UID comes from a new globalUidGenerator id, not from candidate.getUid().
		uidField.setLongValue(globalUidGenerator.nextId());
		uidField.setIndexOptions(IndexOptions.DOCS_ONLY);
		candidateDoc.add(uidField);

		// GROUP_NAME and PERIOD_TYPE are untokenized so that PrefixQuery, TermRangeQuery and
		// TermQuery compare whole values. DOC_COUNT and TERM_DF use Index.NO: they are stored for
		// reading back but cannot be searched.
		Field field = new Field("GROUP_NAME", candidate.getGroupName(), Store.YES, Index.NOT_ANALYZED_NO_NORMS);
		field.setIndexOptions(IndexOptions.DOCS_ONLY);
		candidateDoc.add(field);
		
		field = new Field("DOC_COUNT", String.valueOf(candidate.getDocCount()), Store.YES, Index.NO);
		candidateDoc.add(field);
		
		field = new Field("PERIOD_TYPE", candidate.getPeriodType(), Store.YES, Index.NOT_ANALYZED_NO_NORMS);
		field.setIndexOptions(IndexOptions.DOCS_ONLY);
		candidateDoc.add(field);

		field = new Field("TERM_DF", candidate.getTermDf(), Store.YES, Index.NO);
		candidateDoc.add(field);
		
		try
		{
			IndexObjectManager.getInstance().addDocument(candidateIndexPathObject, null, candidateDoc, null);
		} catch (Exception e)
		{
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}

	}
}
