/*
 * Holds one row of the RAWINDEX table plus an in-memory list of name/value codes, and offers two
 * ways to group those codes by name. Codes are appended with addRawindexCode or replaced as a
 * whole with setCodeValue. getCodeMap joins the values for one name with spaces, while
 * getCodeMapList keeps each value as its own list entry. The code list and keyField are transient,
 * so they exist only in memory and are not written with the row.
 */
package com.syrovia.trend.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "RAWINDEX")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Rawindex 
{
	/**
	 * Primary key drawn from the SEQ_RAWINDEX sequence; allocationSize 1 means each insert takes
	 * exactly one new sequence value.
	 */
	@Id
	@SequenceGenerator(name = "sequence", sequenceName = "SEQ_RAWINDEX", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sequence")
	@Column(name = "RAWINDEX_SEQ")
	private int rawindexSeq;
	
	@Column(name = "INDEX_NAME")
	private String indexName;
	
	@Column(name = "DOC_ID")
	private String docId;
	
	@Column(name = "PERIOD")
	private String period;
	
	/**
	 * Both counts are held as strings, so any arithmetic on them needs parsing first.
	 */
	@Column(name = "CNT")
	private String cnt;
	
	@Column(name = "ORG_CNT")
	private String orgCnt;
	
	@Transient
	private String keyField;
	
	/**
	 * Starts as an empty list, so addRawindexCode and both map getters work on a fresh object;
	 * setCodeValue swaps in whatever list it is given.
	 */
	@Transient
	private List<RawindexCode> codeValue = new ArrayList<>();

	/**
	 * @return the rawindexSeq
	 */
	public int getRawindexSeq() {
		return rawindexSeq;
	}

	/**
	 * @param rawindexSeq the rawindexSeq to set
	 */
	public void setRawindexSeq(int rawindexSeq) {
		this.rawindexSeq = rawindexSeq;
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
	 * @return the docId
	 */
	public String getDocId() {
		return docId;
	}

	/**
	 * @param docId the docId to set
	 */
	public void setDocId(String docId) {
		this.docId = docId;
	}

	/**
	 * @return the period
	 */
	public String getPeriod() {
		return period;
	}

	/**
	 * @param period the period to set
	 */
	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * @return the cnt
	 */
	public String getCnt() {
		return cnt;
	}

	/**
	 * @param cnt the cnt to set
	 */
	public void setCnt(String cnt) {
		this.cnt = cnt;
	}

	/**
	 * @return the orgCnt
	 */
	public String getOrgCnt() {
		return orgCnt;
	}

	/**
	 * @param orgCnt the orgCnt to set
	 */
	public void setOrgCnt(String orgCnt) {
		this.orgCnt = orgCnt;
	}
	
	/**
	 * @return the codeValue
	 */
	public List<RawindexCode> getCodeValue() {
		return codeValue;
	}

	/**
	 * @param codeValue the codeValue to set
	 */
	public void setCodeValue(List<RawindexCode> codeValue) {
		this.codeValue = codeValue;
	}

	/**
	 * @return the keyField
	 */
	public String getKeyField() {
		return keyField;
	}

	/**
	 * @param keyField the keyField to set
	 */
	public void setKeyField(String keyField) {
		this.keyField = keyField;
	}
	
	/**
	 * Groups codes by name and joins repeated values in list order with a single space; for codes
	 * (A,x), (B,y), (A,z) the result is {A="x z", B="y"}.
	 */
	public Map<String,String> getCodeMap(){
		
		Map<String, String> result = new HashMap<>();
		for(RawindexCode c : codeValue) {
			
			String s = result.get(c.getCodeName());
			// A null lookup marks a new name. A code whose value is null also reads back as null
			// here, so the next value for that name replaces it instead of being joined to it.
			if(s == null) {
				result.put(c.getCodeName(), c.getCodeValue());
			}
			else {
				result.put(c.getCodeName(), s + " " + c.getCodeValue());
			}
		}
		
		return result;
	}
	
	/**
	 * Same grouping as getCodeMap, but each value stays a separate entry in list order, duplicates
	 * included; the same example gives {A=[x, z], B=[y]}.
	 */
	public Map<String, List<String>> getCodeMapList(){
		
		Map<String, List<String>> result = new HashMap<>();
		for(RawindexCode c : codeValue) {
			
			List<String> s = result.get(c.getCodeName());
			if(s == null) {
				s = new ArrayList<String>();
				result.put(c.getCodeName(), s);
			}
			s.add(c.getCodeValue());
		}
		
		return result;
	}
	
	/**
	 * Appends to the in-memory list only; the added code's rawindexSeq stays whatever the caller
	 * set.
	 */
	public void addRawindexCode(RawindexCode rawCode) {
		codeValue.add(rawCode);
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("Rawindex [rawindexSeq=")
				.append(rawindexSeq).append(", indexName=").append(indexName)
				.append(", docId=").append(docId).append(", period=")
				.append(period).append(", cnt=").append(cnt)
				.append(", orgCnt=").append(orgCnt).append(", keyField=")
				.append(keyField).append(", codeValue=").append(codeValue)
				.append("]").toString();
	}
}
