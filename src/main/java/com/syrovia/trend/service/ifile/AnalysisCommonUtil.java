/*
 * Lucene index helpers that append a field's term texts or matching field names into
 * caller-supplied collections, and list raw index names taken from directory names under a base
 * folder.
 */
package com.syrovia.trend.service.ifile;

import com.syrovia.util.LogUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.FieldInfos;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.util.ReaderUtil;

public class AnalysisCommonUtil {

	public static void getTermList(IndexReader indexReader, String fieldName, 
			Collection<String> returnValue) {
		try {
			// The enum starts at the first term of this field in sorted order, and the loop ends
			// when it leaves the field or runs out.
			TermEnum termEnum = indexReader.terms(new Term(fieldName));

			while (true) {
				Term term = termEnum.term();
				if (term == null || !term.field().equals(fieldName)) {
					break;
				}
				returnValue.add(term.text());

				if (!termEnum.next()) {
					break;
				}
			}
			termEnum.close();
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	public static void getFieldNames(IndexReader indexReader, String prefix, 
			List<String> returnValue) {
		FieldInfos infos = ReaderUtil.getMergedFieldInfos(indexReader);
		for(FieldInfo fi: infos) {
			String f = fi.name;
			if(prefix==null || f.startsWith(prefix)) {
				returnValue.add(f);
			}
		}
	}

	public static Set<String> getIndexNameList(String baseDir) {
		File indexDir = new File(baseDir);
		File[] files = indexDir.listFiles();
		Set<String> result = new HashSet<String>();

		if(files==null) return result;

		for(File f : files) {
			// For example, a subdirectory RAWINDEX_news yields news; plain files and other names
			// are skipped.
			if(f.isDirectory() && f.getName().startsWith("RAWINDEX_")) {
				result.add(f.getName().substring("RAWINDEX_".length()));
			}
		}
		return result;
	}
}
