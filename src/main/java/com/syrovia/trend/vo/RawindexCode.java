/*
 * Maps one row of RAWINDEX_CODE: a single name/value code linked to a RAWINDEX row through the
 * plain integer column RAWINDEX_SEQ rather than a mapped relation. Rawindex collects these codes
 * in its transient list and groups them by codeName.
 */
package com.syrovia.trend.vo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "RAWINDEX_CODE")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class RawindexCode 
{
	/**
	 * Key comes from SEQ_RAWINDEX_CODE, one sequence value per insert because allocationSize is 1.
	 */
	@Id
	@SequenceGenerator(name = "sequence", sequenceName = "SEQ_RAWINDEX_CODE", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "sequence")
	@Column(name = "RAWINDEX_CODE_SEQ")
	private int rawindexCodeSeq;
	
	/**
	 * Stores the owning Rawindex key as a plain number; the caller must set it, because
	 * Rawindex.addRawindexCode does not fill it in.
	 */
	@Column(name = "RAWINDEX_SEQ")
	private int rawindexSeq;
	
	@Column(name = "CODE_NAME")
	private String codeName;
	
	@Column(name = "CODE_VALUE")
	private String codeValue;
	
	/**
	 * No-argument constructor that JPA needs to create instances for rows it loads.
	 */
	public RawindexCode(){
	}
	
	/**
	 * Builds an unsaved code with only a name and a value; both sequence fields stay 0 until they
	 * are set or generated.
	 */
	public RawindexCode(String codeName, String codeValue){
		this.codeName = codeName;
		this.codeValue = codeValue;
	}

	/**
	 * @return the rawindexCodeSeq
	 */
	public int getRawindexCodeSeq() {
		return rawindexCodeSeq;
	}

	/**
	 * @param rawindexCodeSeq the rawindexCodeSeq to set
	 */
	public void setRawindexCodeSeq(int rawindexCodeSeq) {
		this.rawindexCodeSeq = rawindexCodeSeq;
	}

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
	 * @return the codeName
	 */
	public String getCodeName() {
		return codeName;
	}

	/**
	 * @param codeName the codeName to set
	 */
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}

	/**
	 * @return the codeValue
	 */
	public String getCodeValue() {
		return codeValue;
	}

	/**
	 * @param codeValue the codeValue to set
	 */
	public void setCodeValue(String codeValue) {
		this.codeValue = codeValue;
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("RawindexCode [rawindexCodeSeq=")
				.append(rawindexCodeSeq).append(", rawindexSeq=")
				.append(rawindexSeq).append(", codeName=").append(codeName)
				.append(", codeValue=").append(codeValue).append("]")
				.toString();
	}
}
