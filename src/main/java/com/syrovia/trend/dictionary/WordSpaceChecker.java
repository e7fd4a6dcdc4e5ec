package com.syrovia.trend.dictionary;

import java.io.File;

import kr.ac.knu.crf.CRF;

/**
 *
 * 띄어쓰기 교정을 담당하는 클래스
 *
 */
public class WordSpaceChecker extends ReloadableDictionary {

	private CRF crf=null;
	
	@Override
	protected void init() {
		if(crf==null) crf=new CRF();
	}

	@Override
	protected void close() {
		if(crf!=null) {
			crf=null;
		}
	}

	@Override
	protected void accept(String readedData) {}
	

	/**
	 * Replaces the line-based loader: the file is a model handed whole to CRF.load, with no header
	 * skip and no accept calls. The append flag has no effect here.
	 */
	@Override
	public void LoadDictionary(File DicFile, String codeset, boolean useInit)
	{
		CRF previous=crf;
		try {
			
			// A missing file leaves any previously loaded model in place.
			if(!DicFile.exists()) {
				System.out.println("File Not Found:"+DicFile);
				return;
			}
			// A fresh CRF is built for every load; a model that fails to load leaves the previous one.
			close();
			init();
			crf.load(DicFile.getCanonicalPath());
		}catch(Exception e) {
			if(previous!=null) crf=previous;
			e.printStackTrace();
		}
	}

	
	public String getWordSpacedString(String Content) {
		return crf.getWordSpacedString(Content);
	}
	
}
