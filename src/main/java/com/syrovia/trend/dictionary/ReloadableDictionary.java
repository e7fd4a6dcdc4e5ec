/*
 * Keeps one shared dictionary object per name and subclass, and feeds a text file to a subclass
 * line by line. A load calls init unless appending, then passes each trimmed, non-blank line after
 * the first to accept. Unloading calls close. Loading and unloading are synchronized on the
 * dictionary object.
 */
package com.syrovia.trend.dictionary;

import com.syrovia.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 *
 * 사전을 공통으로 관리 클래스
 *
 */
public abstract class ReloadableDictionary {


	/**
	 * Registry keyed by name plus class simple name, read and written only inside the class-locked
	 * getInstance.
	 */
	protected static HashMap<String,ReloadableDictionary> instance = new HashMap<String,ReloadableDictionary>();
	
	protected abstract void init();
	protected abstract void close();
	protected abstract void accept(String readedData);
	

	@SuppressWarnings("unchecked")
	public static synchronized <T extends ReloadableDictionary> T getInstance(String DictionaryInstance,Class<T> inClass) {
		// Example: name "main" with SynonymsChecker gives key "main_SynonymsChecker", so one name
		// can hold several dictionary types.
		String key=DictionaryInstance+"_"+inClass.getSimpleName();
		ReloadableDictionary inst = instance.get(key);
		if(inst==null) {
			try {
				// If construction fails, the error is printed, nothing is cached and null is
				// returned, so a later call tries again.
				inst=inClass.newInstance();
				instance.put(key, inst);
			}catch(InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				
			}
		}
		return (T) inst;
	}

	/** 
	 * 사전파일을 읽어온다 (첫 줄은 건너뛴다)
	 * @param DicFile 사전파일 File
	 */
	public synchronized void LoadDictionary(File DicFile, String codeset, boolean append)throws Exception
	{
		if(!append) init();
		BufferedReader reader =null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(DicFile),codeset));
			// The first line is read and discarded as a header; a file with no lines returns here,
			// and finally still closes the reader.
			String readedData=reader.readLine();
			if(readedData==null) return;
			while((readedData=reader.readLine())!=null){

				if(readedData==null || readedData.length()==0) continue; 

				readedData =readedData.trim();
				if(readedData.length()==0 ) continue;

				accept(readedData);

			}
		}catch(Exception e) {
			throw e;
		}finally {
			if(reader!=null) {
				try {
					reader.close();
					reader=null;
					LogUtil.log(LogUtil.INFO, "Dictionary Load Complete ... ["+DicFile +"]");
				} catch (Exception e) {
					throw e;
				}
			}
		}

		
	}

	public synchronized void UnloadDictionary() {
		close();
		LogUtil.log(LogUtil.INFO, "Dictionary Unload Complete ... "+getClass().getName());
	}
	
}
