/*
 * Adds, updates and deletes documents in a trend index through the inherited Runable execution
 * path. Each operation first passes its arguments to the current IndexDataSetInput. If that call
 * reports them invalid, it returns false and runs nothing. Otherwise runExcute runs Excute and
 * returns the flag of the shared response data set. The request object persists between operations
 * until newDocument calls init to replace it. The response data set is created once per indexer
 * and is never replaced.
 */
package com.syrovia.trend.api;

import com.syrovia.WorkDefine.Runable;
import com.syrovia.WorkDefine.WorkDataHandler;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.tms3.languageanalyzer.RawStream;
import com.syrovia.trend.work.index.IndexDataGeneratorXml;
import com.syrovia.trend.work.index.IndexDataSetInput;
import com.syrovia.trend.work.index.IndexWorker;

import java.util.Date;
import java.util.HashMap;

public class TrendIndexer extends Runable {

	private IndexDataSetInput requestData = null;
	/**
	 * Taken from the default work data set when the field is initialised, which happens before the
	 * constructor's init uses it; init never reassigns it.
	 */
	private WorkDataSet responseData = WorkDataSet.getDefalutWorkDataSet();

	public TrendIndexer() {
		init();
	}

	/**
	 * Replaces only the request; the data handler is rebuilt around the new request and the same
	 * responseData.
	 */
	@Override
	protected void init() {
		requestData = new IndexDataSetInput();
		this.initDataHandler(new WorkDataHandler(new IndexDataGeneratorXml(
				requestData, responseData)));
	}

	@Override
	public void setDirectCommand() {
		setDirectCommand(new IndexWorker());
	}

	/**
	 * Starts over with an empty request, discarding values such as the language or close-at-once
	 * setting given to the previous one.
	 */
	public void newDocument() {
		init();
	}

	/**
	 * 
	 * @param KeyField
	 *            키필드 이름
	 * @param KeyValue
	 *            키 밸류
	 * @param date
	 *            인덱스 일자
	 * @param Contents
	 *            내용
	 * @param IndexName
	 *            인덱스 이름
	 * @param CodeMap
	 *            코드 맵
	 */
	public boolean addDocument(String KeyField, String KeyValue, Date date, String Contents, String IndexName, HashMap<String, String> CodeMap) {
		
		// The trailing "I" is the only difference from updateDocument, which passes "U" to the
		// same requestData.addDocument overload.
		boolean ParamValid = requestData.addDocument(KeyField, KeyValue, date, Contents, IndexName, CodeMap, "I");
		
		// Invalid parameters stop here, so Excute never runs for them.
		if(!ParamValid) return false;
		
		return this.runExcute();
	}

	/**
	 * 
	 * @param KeyField
	 *            키필드 이름
	 * @param KeyValue
	 *            키 밸류
	 * @param date
	 *            인덱스 일자
	 * @param ContentsRawStream
	 *            내용에 미리 rawstream 변경한 객체
	 * @param Indexname
	 *            인덱스 이름
	 * @param CodeMap
	 *            코드 맵
	 */
	public boolean addDocument(String KeyField, String KeyValue, Date date, RawStream ContentsRawStream, String Indexname, HashMap<String, String> CodeMap){
		boolean ParamValid = requestData.addDocument(KeyField, KeyValue, date, ContentsRawStream, Indexname, CodeMap, "I");
		
		if(!ParamValid) return false;
		
		return this.runExcute();
	}

	/**
	 * Goes through requestData.addDocument like the add methods, marked with "U" instead of "I".
	 */
	public boolean updateDocument(String KeyField, String KeyValue, Date date, String Contents, String IndexName, HashMap<String, String> CodeMap){
		boolean ParamValid = requestData.addDocument(KeyField, KeyValue, date, Contents, IndexName, CodeMap, "U");
		
		if(!ParamValid) return false;
		
		return this.runExcute();
	}

	public boolean updateDocument(String KeyField, String KeyValue, Date date, RawStream ContentsRawStream, String Indexname, HashMap<String, String> CodeMap){
		boolean ParamValid = requestData.addDocument(KeyField, KeyValue, date, ContentsRawStream, Indexname, CodeMap, "U");
		
		if(!ParamValid) return false;
		
		return this.runExcute();
	}

	/**
	 * Stored on the current request only, so it must be set again after newDocument or init
	 * replaces it.
	 */
	public void  setLanguage(String language){
		requestData.setLanguage(language);
	}

	/**
	 * 바로 닫는 여부 설정.
	 * 
	 * @param bClose
	 */
	public void setCloseAtOnce(boolean bClose){
		requestData.setCloseAtOnce(bClose);
	}
	
	public boolean deleteDocument(String Key, String Value, String IndexName) {
		boolean ParamValid = requestData.deleteDocument(Key, Value, IndexName);
		
		if(!ParamValid) return false;
		
		return this.runExcute();
	}
	
	/**
	 * Any exception from Excute is swallowed without logging and reported as false, the same
	 * result as a false response flag.
	 */
	private boolean runExcute(){
		try {
			Excute();
			return responseData.getReturnFlag();
		} catch (Exception e) {
			return false;
		}
	}
}
