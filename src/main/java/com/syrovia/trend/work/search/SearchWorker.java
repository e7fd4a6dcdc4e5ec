/*
 * Runs a trend search on the request held by DataHandler and fills the response with the document
 * count and the result terms. On failure it records an error message and a false return flag
 * instead. newDataGenerator returns an XML generator with fresh, empty data sets for the XML type
 * and null for any other type.
 */
package com.syrovia.trend.work.search;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.trend.common.TermResultItem;
import com.syrovia.trend.common.TrendRuntimeException;
import com.syrovia.trend.service.AbstractSearchManager;
import com.syrovia.trend.service.ServiceProvider;
import com.syrovia.util.LogUtil;

import java.util.List;

/**
 * <p>Title: 검색 컨트롤 Worker Class</p>
 */
public class SearchWorker extends WorkAdapter {

	/* (non-Javadoc)
	 * @see com.syrovia.WorkDefine.WorkAdapter#Excute()
	 */
	public void Excute() {

		SearchDataSetInput requestData = (SearchDataSetInput) DataHandler.getInputData();
		SearchDataSetOutput responseData = (SearchDataSetOutput) DataHandler.getOutputData();

		try {
			AbstractSearchManager searchManager = ServiceProvider.getInstance().getSearchManager();
			// If search throws, neither the document count nor any result is set.
			List<TermResultItem> result = searchManager.search(requestData);
			responseData.setDocCount(searchManager.getDocCount());
			responseData.addResult(result);

		} catch (TrendRuntimeException e) {
			// A TrendRuntimeException is reported at WARN level with only its message.
			responseData.setErrorMessage(LogUtil.WARN, e.getMessage());
			responseData.setReturnFlag(false);
			LogUtil.log(LogUtil.WARN, e.getMessage());
		} catch (Exception e) {
			// Any other exception is reported at ERROR level with its full stack trace.
			responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
			responseData.setReturnFlag(false);
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.syrovia.WorkDefine.WorkAdapter#newDataGenerator(int)
	 */
	public DataGenerator newDataGenerator(int type) {
		if (type == WorkAdapter.XML) {
			return new SearchDataGeneratorXml(new SearchDataSetInput(), new SearchDataSetOutput());
		} else {
			return null;
		}
	}
}
