package com.syrovia.trend.service;

import com.syrovia.trend.anaysis.ScheduleAnalysisManager;
import com.syrovia.trend.service.ifile.AnalysisCommonUtil;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.work.command.CommandDataSetInput;

import java.io.IOException;
import java.util.Set;

public abstract class AbstractCommandManager {
	
	/**
	 * 색인명에 해당하는 사용자 정의 필드 속성 계층구조의 정보를 반환 한다.<br/>
	 * 반드시 반환 하는 색인명 정보는 대소문자를 구별하지 않아야 한다.<br/>
	 * 반환하는 색인명은 반드시 TRIM되어있어야 한다.<br/>
	 * @param indexName
	 * @return
	 */
	public abstract Set<String> getFieldName(String indexName);
	
	/**
	 * 사용하는 필드명의 사용 가능한 모든 값을  fieldName을 이용하여 조회 한다.<br/>
	 * 반드시 반환 하는 색인명 정보는 대소문자를 구별하지 않아야 한다.<br/>
	 * 반환하는 색인명은 반드시 TRIM되어있어야 한다.<br/>
	 * @param indexName
	 * @param fieldName
	 * @return
	 */
	public abstract Set<String> getFieldValue(String indexName, String fieldName);
	
	/**
	 * 생성된 하위 색인의 색인 인덱스를 배포 한다.<br/>
	 * @param releaseIndexcommand
	 * @throws IOException 
	 */
	public void releaseIndexWriter(CommandDataSetInput.iCls_ReleaseIndex releaseIndexcommand) throws IOException {
	}
	
	/**
	 * 지정한 색인명에대하여 트랜드정보를 재 집계 하도록 스케줄링 한다.
	 * @param indexName
	 */
	public void addRebuildTask(String indexName) {
		// Every period known for the index is scheduled again.
		Set<String> result  = getAllPeriod( indexName);
		ScheduleAnalysisManager manager = ScheduleAnalysisManager.getInstance();
		manager.addTask(result, indexName);
	}
	
	/**
	 * 색인명에 해당하는 모든 날짜목록을 구한다.
	 * @param indexName	색인명
	 * @return			모든 날짜 목록
	 */
	protected abstract Set<String> getAllPeriod(String indexName);
	
	
	/**
	 * 현재 seeker에서 적용된 모든 색인정보에 대하여 트랜드 재생성 스케줄링을 진행 한다.
	 * @throws IOException
	 */
	public void rebuildAllTrend() throws IOException {
        // Every index found under the index base directory is scheduled for a full rebuild.
        Set<String> indexNameSet =  AnalysisCommonUtil.getIndexNameList(IN2TrendProperties.mIndexBaseDir);
        for(String indexName : indexNameSet) {
        	addRebuildTask(indexName);
        }
	}

}
