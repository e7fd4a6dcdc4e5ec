/*
 * Runs an index request. Excute passes the IndexDataSetInput from the data handler to
 * IndexDelegate and records success or failure on the output data set. newDataGenerator supplies
 * the matching XML converter.
 */
package com.syrovia.trend.work.index;

import com.syrovia.WorkDefine.DataGenerator;
import com.syrovia.WorkDefine.WorkAdapter;
import com.syrovia.WorkDefine.WorkDataSet;
import com.syrovia.trend.common.TrendRuntimeException;
import com.syrovia.trend.service.IndexDelegate;
import com.syrovia.trend.util.TrendConst;
import com.syrovia.util.LogUtil;

public class IndexWorker extends WorkAdapter {

    @Override
    public void Excute() {
        IndexDataSetInput requestData = (IndexDataSetInput) DataHandler.getInputData();
        WorkDataSet responseData = DataHandler.getOutputData();

        try {
            String action = requestData.getAction();
            // Actions outside TrendConst.ActionType.ACTIONS return early, with neither the return
            // flag nor an error message set.
            if (TrendConst.ActionType.ACTIONS.contains(action) == false) {
                return;
            }

            IndexDelegate.index(requestData);
            responseData.setReturnFlag(true);
        } catch (TrendRuntimeException e) {
            // TrendRuntimeException is reported as a warning with its message; any other exception
            // is reported as an error with the full trace.
            responseData.setErrorMessage(LogUtil.WARN, e.getMessage());
            responseData.setReturnFlag(false);

        } catch (Exception e) {
            responseData.setErrorMessage(LogUtil.ERROR, LogUtil.getTrace(e));
            responseData.setReturnFlag(false);
        }
    }

    @Override
    public DataGenerator newDataGenerator(int dataType) {

        if (dataType == WorkAdapter.XML) {
            return new IndexDataGeneratorXml(new IndexDataSetInput(), WorkDataSet.getDefalutWorkDataSet());
        }

        // Only the XML data type is supported; other types get null.
        return null;
    }
}
