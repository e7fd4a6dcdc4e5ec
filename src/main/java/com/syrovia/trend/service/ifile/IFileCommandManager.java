/*
 * Answers commands against the raw index RAWINDEX_<name>: it lists the category field names with
 * the prefix removed, lists one field's terms, commits the index writer, and collects every
 * distinct PERIOD value. Each lookup opens a searcher and releases it in a finally block.
 * getFieldName and getFieldValue print their errors and return whatever they collected.
 * getAllPeriod wraps IOException in a RuntimeException, and releaseIndexWriter lets it propagate.
 */
package com.syrovia.trend.service.ifile;

import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.dor.indexObject.IndexPathInfo;
import com.syrovia.dor.indexObject.IndexPathManager;
import com.syrovia.trend.service.AbstractCommandManager;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.work.command.CommandDataSetInput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.util.NumericUtils;

public class IFileCommandManager extends AbstractCommandManager
{

	@Override
	public Set<String> getFieldName(String indexName)
	{
		Set<String> resValue = new HashSet<String>();
		
		String indexPath = new StringBuilder("RAWINDEX_").append(indexName).toString();
		IndexSearcher rawSearcher = null;
		IndexPathInfo IndexPathObject = null;
	        
		try
		{
			IndexPathObject = IndexPathManager.getPathObject(indexPath);
			rawSearcher = IndexObjectManager.getInstance().getIndexSearcher(IndexPathObject);

			List<String> fieldNames = new ArrayList<>();
			// AnalysisCommonUtil fills fieldNames with the reader's field names that relate to
			// mCategoryPrefix.
			AnalysisCommonUtil.getFieldNames(rawSearcher.getIndexReader(), IN2TrendProperties.mCategoryPrefix, fieldNames);
	
			for (String f : fieldNames)
			{
				// replace removes every occurrence of the prefix, not only the leading one. A name
				// that contains the prefix again loses that occurrence too.
				resValue.add(f.replace(IN2TrendProperties.mCategoryPrefix, ""));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{			
			if(rawSearcher!=null)
			{
				IndexObjectManager.getInstance().releaseIndexSearcher(IndexPathObject,rawSearcher);
			}
		}
		
		return resValue;
	}
	@Override
	public Set<String> getFieldValue(String indexName, String fieldName)
	{
		Set<String> codeList = new HashSet<String>();
		
		String indexPath = new StringBuilder("RAWINDEX_").append(indexName).toString();
		
		try
		{
			IndexSearcher rawSearcher = null;
			
			IndexPathInfo IndexPathObject = null;
			
	        try
	        {
	            IndexPathObject = IndexPathManager.getPathObject(indexPath);
	            rawSearcher = IndexObjectManager.getInstance().getIndexSearcher(IndexPathObject);
	            
	        	IndexReader indexReader = rawSearcher.getIndexReader();
	        	// Code fields are stored under mCategoryPrefix + fieldName, the same naming
	        	// IFileRawDataIndex.insert uses.
	        	String saveFieldName = new StringBuilder(String.valueOf(IN2TrendProperties.mCategoryPrefix)).append(fieldName).toString();
	        	
	        	AnalysisCommonUtil.getTermList(indexReader, saveFieldName, codeList);
	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
			finally
			{	
				if(rawSearcher!=null)
				{
					IndexObjectManager.getInstance().releaseIndexSearcher(IndexPathObject,rawSearcher);
				}
	        }
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return codeList;
	}
	
	@Override
	public void releaseIndexWriter(CommandDataSetInput.iCls_ReleaseIndex releaseIndexObj) throws IOException
	{
		String indexName = new StringBuilder("RAWINDEX_").append(releaseIndexObj.getIndexName()).toString();
		boolean bClose = releaseIndexObj.getbClose();
		IndexPathInfo indexPathObject = IndexPathManager.getPathObject(indexName);
		// bClose is passed straight to commit, so the caller decides whether the writer stays open
		// after the commit.
		IndexObjectManager.getInstance().commit(indexPathObject, bClose);
	}
	
	@Override
	protected Set<String> getAllPeriod(String indexName)
	{
		String indexPath = new StringBuilder("RAWINDEX_").append(indexName).toString();
		
		IndexSearcher rawIndexSearcher = null;
		IndexPathInfo IndexPathObject = null;
		
		Set<String> result = new HashSet<>();
		
		try
		{
			IndexPathObject = IndexPathManager.getPathObject(indexPath);
			rawIndexSearcher = IndexObjectManager.getInstance().getIndexSearcher(IndexPathObject);
			
			// terms(new Term("PERIOD")) starts at the first PERIOD term. The loop stops at a null
			// term or at the first term of another field, which also covers an index with no
			// PERIOD terms.
			TermEnum termEnum = rawIndexSearcher.getIndexReader().terms(new Term("PERIOD"));

			do
			{
				Term term = termEnum.term();
				if (term == null || !term.field().equals("PERIOD"))
					break;
				String val = term.text();
				// prefix-coded int terms carry their shift in the first char; only full-precision (shift 0) terms are read
				int shift = (val.charAt(0) - NumericUtils.SHIFT_START_INT);

				// Terms sort by their first character, and that character encodes the shift. The
				// first term with a shift above 0 therefore comes after every full-precision term,
				// so stopping there loses no period.
				if (shift > 0 && shift <= 0x1f)
					break;

				// Each value is decoded back to the int that insert wrote and returned as decimal
				// text in yyyyMMddHH form.
				String timeValue = Integer.toString(NumericUtils.prefixCodedToInt(val));
				
				result.add(timeValue);

			} while (termEnum.next());

			termEnum.close();

		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}finally
		{
			if(rawIndexSearcher!=null)
			{
				IndexObjectManager.getInstance().releaseIndexSearcher(IndexPathObject,rawIndexSearcher);
			}
		}

		return result;
	}

}
