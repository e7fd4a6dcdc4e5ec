package com.syrovia.trend.vo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "CANDIDATE_INDEX")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class CandidateIndex 
{
	@Id
	@Column(name = "UID")
	private long uid;
	
	@Column(name = "INDEX_NAME")
	private String indexName;

	@Column(name = "GROUP_NAME")
	private String groupName;
	
	@Column(name = "PERIOD_TYPE")
	private String periodType;
	
	@Column(name = "DOC_COUNT")
	private int docCount;
	
	@Column(name = "TERM_DF")
	private String termDf;
	
	/**
	 * @return the uid
	 */
	public long getUid() {
		return uid;
	}

	/**
	 * @param uid the uid to set
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * @return the indexName
	 */
	public String getIndexName() {
		return indexName;
	}

	/**
	 * @param indexName the indexName to set
	 */
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return the periodType
	 */
	public String getPeriodType() {
		return periodType;
	}

	/**
	 * @param periodType the periodType to set
	 */
	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	/**
	 * @return the docCount
	 */
	public int getDocCount() {
		return docCount;
	}

	/**
	 * @param docCount the docCount to set
	 */
	public void setDocCount(int docCount) {
		this.docCount = docCount;
	}

	/**
	 * @return the termDf
	 */
	public String getTermDf() {
		return termDf;
	}

	/**
	 * @param termDf the termDf to set
	 */
	public void setTermDf(String termDf) {
		this.termDf = termDf;
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("CandidateIndex [uid=").append(uid)
				.append(", indexName=").append(indexName).append(", groupName=")
				.append(groupName).append(", periodType=").append(periodType)
				.append(", docCount=").append(docCount).append(", termDf=")
				.append(termDf).append("]").toString();
	}
}
