package com.syrovia.trend.work.command;

import com.syrovia.WorkDefine.WorkDataSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * CommandDataSetOutput
 *
 * 출력시 Data를 담는 곳
 */
public class CommandDataSetOutput extends WorkDataSet {

    private static final long serialVersionUID = -5820569336871851170L;

    private Set<String> fieldName = new HashSet<>();
    private Set<String> termValue = new HashSet<>();
    
    private String dicContent;
    
    @Override
    public void close() {
    }

	/**
	 * @return the fieldName
	 */
	public Set<String> getFieldName() 
	{
        return fieldName;
	}

	/**
	 * @param value the field name to add
	 */
	public void addFieldName(String value) 
	{
        fieldName.add(value);
	}

    public void addFieldName(Collection<String> value)
    {
        fieldName.addAll(value);
	}
    
	/**
	 * @return the termValue
	 */
	public Set<String> getTermValue() 
	{
        return termValue;
	}

	/**
	 * @param value the term value to add
	 */
	public void addTermValue(String value) 
	{
        termValue.add(value);
	}

    public void addTermValue(Collection<String> value)
    {
        termValue.addAll(value);
	}
    
    public void setDicContent(String dicContent){
    	this.dicContent = dicContent;
    }
    
    public String getDicContent(){
    	return this.dicContent;
    }
}
