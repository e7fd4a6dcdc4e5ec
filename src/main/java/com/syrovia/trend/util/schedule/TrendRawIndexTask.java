/*
 * Indexes database rows into a Trend index as a scheduled task, either as a full batch or
 * incrementally from a queue table. onCreate must run first: initParam reads the XML configuration
 * into DBInfo, BatchInfo, IncrementalInfo and a TrendConnInfo, and the indexer and commander are
 * created only when those settings are complete. run then dispatches on the task type to batch,
 * which indexes every row of the select query, or to incremental, which works through queue
 * entries marked insert, update or delete. Both paths use the progress counter inherited from
 * TaskRunnable, which drives the log lines and the commit period in indexToTrend. Both also
 * release the index writer and reset the counter when they finish.
 */
package com.syrovia.trend.util.schedule;

import com.syrovia.taskscheduler.TaskRunnable;
import com.syrovia.trend.api.TrendCommander;
import com.syrovia.trend.api.TrendIndexer;
import com.syrovia.trend.util.DateTimeUtil;
import com.syrovia.util.LogUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 *
 * <p>Description: Collection Entity에 정의된 DB table에서 index할 데이터를 읽어서 TREND로 색인하며
 * 진행 상황을 확인할 수 있는 Monitor를 제공하는 클래스.</p>
 */

public class TrendRawIndexTask extends TaskRunnable {

    /**
     * The constant names double as the child element names read under STATUS_VAULE, so renaming
     * one changes the configuration element it expects.
     */
    private enum StatusValue {
    	INSERT,
    	UPDATE,
    	DELETE;
    }



    private TrendConnInfo trendInfo;
    private DBInfo dbInfo = new DBInfo();
    private BatchInfo batchInfo = new BatchInfo();
    private IncrementalInfo incrementalInfo = new IncrementalInfo();

    private TrendIndexer trendIndexer = null;
    private TrendCommander trendCommander = null;

    private static final String TASK_BATCH = "BATCH";
    private static final String TASK_INCREMENTAL = "INCREMENTAL";
    
    /**
     * Placeholders in the configured SQL, which initParam replaces with a JDBC "?" parameter.
     */
    private static final String REPLACE_TOKEN_DELETE 	= "[!QUEUE_KEY_COLUMN!]";
    private static final String REPLACE_TOKEN_SELECT 	= "[!DOCUMENT_KEY_COLUMN!]";

    /**
     * Returns false, so the task is not run, unless the Trend settings pass isConnPossible and the
     * indexer and commander are created.
     */
    @Override
    protected boolean onCreate(Element root) {
        LogUtil.log(LogUtil.INFO, "[Trend] " + this.getClass().getName() + "::onCreate");

        try {
        	initParam(root);

        	if (trendInfo.isConnPossible()) {
        		trendIndexer = new TrendIndexer();
        		trendIndexer.setServer(trendInfo.getIp(), trendInfo.getPort());

                trendCommander = new TrendCommander();
                trendCommander.setServer(trendInfo.getIp(), trendInfo.getPort());
            } else {
                LogUtil.log(LogUtil.ERROR, "[Trend] Task Not Running");
            }
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
		return trendIndexer != null;
    }

    /**
     * If a section is missing, getChild returns null and the next call throws
     * NullPointerException. onCreate catches and logs it, and the task is not created.
     */
    private void initParam (Element root) {
    	Element subElement = null;
		//connection
        subElement = root.getChild("DB_CONNECTION");
        dbInfo.className 	= subElement.getChildTextTrim("CLASSNAME");
        dbInfo.url 			= subElement.getChildTextTrim("URL");
        dbInfo.user 		= subElement.getChildTextTrim("USER");
        dbInfo.password 	= subElement.getChildTextTrim("PASSWORD");
        
        //로우 색인
        subElement = root.getChild("BATCH");
        batchInfo.selectQuery 	= subElement.getChildTextTrim("SQL_FOR_SELECT");
        batchInfo.countQuery 	= subElement.getChildTextTrim("SQL_FOR_COUNT");
        
        subElement = root.getChild("INCREMENTAL");
        //queue
        Element subQueueElement = subElement.getChild("QUEUE_TABLE");
        incrementalInfo.selectQueueQuery = subQueueElement.getChildTextTrim("SQL_FOR_SELECT");
        incrementalInfo.countQueueQuery  = subQueueElement.getChildTextTrim("SQL_FOR_COUNT");
        incrementalInfo.deleteQueueQuery = subQueueElement.getChildTextTrim("SQL_FOR_DELETE").replace(REPLACE_TOKEN_DELETE, "?");
        incrementalInfo.statusColumn	 	= subQueueElement.getChildTextTrim("STATUS_COLUMN");
        incrementalInfo.queueKeyColumn		= subQueueElement.getChildTextTrim("QUEUE_KEY_COLUMN");
        incrementalInfo.documentKeyColumn	= subQueueElement.getChildTextTrim("DOCUMENT_KEY_COLUMN");
        //status
        Element subQueueStatusElement = subQueueElement.getChild("STATUS_VAULE");
        // Maps each status to the queue column value configured for it, e.g. INSERT to the text of
        // the INSERT child. These strings are what convertStatusValue compares against.
        incrementalInfo.statusValue = new HashMap<StatusValue, String>();
        for (StatusValue sv : StatusValue.values()) {
        	incrementalInfo.statusValue.put(sv, subQueueStatusElement.getChildTextTrim(sv.name()));
        }
        //main data
        incrementalInfo.selectQuery = subElement.getChildTextTrim("SQL_FOR_SELECT").replace(REPLACE_TOKEN_SELECT, "?");

        HashMap<String, String> trendParam = new HashMap<String, String>();
        subElement = root.getChild("TREND_INFO");
        // Each child's element name becomes a key and its trimmed text the value, so the children
        // must carry the names TrendConnInfo reads, such as TREND.IP.
        List<Element> childList = subElement.getChildren();
        for(Element e : childList) {
			trendParam.put(e.getName(), e.getTextTrim());
		}

        trendInfo = new TrendConnInfo(trendParam);
    }

    @Override
    protected boolean run(String taskType) {
        LogUtil.log(LogUtil.INFO, "[Trend] " + this.getClass().getName() + "::run " + taskType);
        if (taskType.equals(TASK_BATCH)) {
			batch();
		} else if (taskType.equals(TASK_INCREMENTAL)) {
			incremental();
		} else {
			LogUtil.log(LogUtil.ERROR, "[Trend] Illegal Task Type <" + taskType + "> ");
		}
        return true;
    }

    private void batch() {
        // This call is outside the try, so a connection failure propagates out of run before the
        // scheduler is suspended, and the finally block does not run.
        Connection dbConn = getDbConnection(dbInfo);

        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
        	// The Trend running scheduler is switched off for the full load and back on in
        	// finally, so it resumes even when a row fails.
        	trendCommander.setRunningScheduler(false);
        	LogUtil.log(LogUtil.STATUS, "[Trend] Suspend Trend RunningScheduler");

            //count 쿼리 실행해서 총 데이터 건수 count
        	pst = dbConn.prepareStatement(batchInfo.countQuery);
            rs = pst.executeQuery();
            // The count query must return a row; its first column sets the progress maximum shown
            // in the "(n/max)" log lines.
            rs.next();
            setProgressMax(rs.getInt(1));
            printCount();
            rs.close();
            pst.close();

            pst = dbConn.prepareStatement(batchInfo.selectQuery);
            rs = pst.executeQuery();
            while(rs.next()) {
            	// indexToTrend runs before increaseProgressNow, so inside it getProgressNow() + 1
            	// is the 1-based number of the current row. An exception on any row ends the loop,
            	// and the remaining rows are not indexed in this run.
            	boolean result = indexToTrend(rs, false);
                this.increaseProgressNow();
                String keyValue = rs.getString(trendInfo.getKeyField());
                printProgress(result, keyValue, StatusValue.INSERT);
            }
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		} finally {
        	trendCommander.setRunningScheduler(true);
        	LogUtil.log(LogUtil.STATUS, "[Trend] Run Trend RunningScheduler");
			// The writer is released on every exit from the try. The counter is reset to 0 so the
			// next run counts from the start.
			trendCommander.releaseIndexWriter(trendInfo.getIndexName(), false);
			printComplete();
			this.setProgressNow(0);

			if (rs 		!= null) try { rs.close(); 		} catch (SQLException e) {}
			if (pst 	!= null) try { pst.close(); 	} catch (SQLException e) {}
			if (dbConn 	!= null) try { dbConn.close();  } catch (SQLException e) {}
		}
    }

    private void incremental() {
    	Connection dbConn = getDbConnection(dbInfo);

    	PreparedStatement queuePst = null;
    	ResultSet queueRs = null;

        PreparedStatement pst = null;
        ResultSet rs = null;

        try {
            //count 쿼리 실행해서 총 데이터 건수 count
        	queuePst = dbConn.prepareStatement(incrementalInfo.countQueueQuery);
        	queueRs = queuePst.executeQuery();
        	queueRs.next();
            setProgressMax(queueRs.getInt(1));
            printCount();
            queueRs.close();
            queuePst.close();

            // 처리한 queue row를 바로 삭제하기 위해 updatable ResultSet 사용
            queuePst = dbConn.prepareStatement(incrementalInfo.selectQueueQuery, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            queueRs = queuePst.executeQuery();
            // Entries are read and removed one at a time. If an exception occurs, the entry being
            // processed and all later ones stay in the queue.
            while(queueRs.next()) {
            	String status = queueRs.getString(incrementalInfo.statusColumn);
            	String documentKey = queueRs.getString(incrementalInfo.documentKeyColumn);
            	boolean result = false;

            	// A null status column makes convertStatusValue throw NullPointerException, which
            	// ends the run. An unrecognised value gives null and reaches the warning branch.
            	StatusValue statusEnum = incrementalInfo.convertStatusValue(status);
            	if (statusEnum == StatusValue.INSERT || statusEnum == StatusValue.UPDATE) {
            		// The document query is prepared for each queue row and bound to its key. If
            		// it finds no row, result stays false and the entry is logged as a failure.
            		pst = dbConn.prepareStatement(incrementalInfo.selectQuery);
            		pst.setString(1, documentKey);
            		rs = pst.executeQuery();
            		if (rs.next()) {
            			result = indexToTrend(rs, statusEnum == StatusValue.UPDATE);
                	}
            		rs.close();
            		pst.close();
				} else if (status.equals(incrementalInfo.statusValue.get(StatusValue.DELETE))) {
    	            // Deletion needs only the key: the document whose key field equals documentKey
    	            // is removed from the configured index.
    	            trendIndexer.newDocument();
    	            result = trendIndexer.deleteDocument(trendInfo.getKeyField(), documentKey, trendInfo.getIndexName());
				} else {
					LogUtil.log(LogUtil.WARN, "Illegal Status Value <" + status + ">");
				}

            	// The queue entry is removed whether indexing succeeded, failed or met an unknown
            	// status, so failed entries are not retried from the queue.
            	queueRs.deleteRow();
                this.increaseProgressNow();
                printProgress(result, documentKey, statusEnum);
            }
		} catch (Exception e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		} finally {
			trendCommander.releaseIndexWriter(trendInfo.getIndexName(), false);
			printComplete();
			this.setProgressNow(0);

			if (queueRs != null) try { queueRs.close(); 	} catch (SQLException e) {}
			if (queuePst != null) try { queuePst.close(); } catch (SQLException e) {}
			if (rs 		!= null) try { rs.close(); 			} catch (SQLException e) {}
			if (pst 	!= null) try { pst.close(); 		} catch (SQLException e) {}
			if (dbConn 	!= null) try { dbConn.close();  	} catch (SQLException e) {}
		}
    }

    /**
     * Builds one Trend document from the current row: code field values keyed by column name, the
     * date column parsed with the configured pattern, and the content columns joined into one
     * text. It then adds the document, or replaces the one with the same key when update is true,
     * and returns the indexer's success flag.
     */
    private boolean indexToTrend(ResultSet rs, boolean update) throws SQLException {
    	HashMap<String, String> code = new HashMap<String, String>();

		//index
	    trendIndexer.newDocument();

	  //add commit
  		boolean commit = false;
  		// With a period of 1000, the 1000th row gives now = 1000 and 1000 % 1000 == 0, so the
  		// indexer is told to close after this document. A period of 0 or less never sets this.
  		if(trendInfo.getCommitPeriod() > 0) {
  			int now = getProgressNow() + 1;
  			commit = (now % trendInfo.getCommitPeriod() ) == 0;
  		}
  		trendIndexer.setCloseAtOnce(commit);

  		//code 생성
	  	for(String cf : trendInfo.getCodeField()) {
        String v = rs.getString(cf);
        code.put(cf, v);
	    }

	  //date
	  	String date = rs.getString(trendInfo.getDateField());
	    Date writeDate = DateTimeUtil.getDate(date, trendInfo.getDatePattern());

	  //content
	    StringBuffer content = new StringBuffer();
	    // Columns are joined by a space, e.g. "Title" and "Body" give "Title Body "; a null
	    // column appends the text "null".
	    for(String s : trendInfo.getContentField()) {
	    	content.append(rs.getString(s)).append(' ');
	    }

	    String keyValue = rs.getString(trendInfo.getKeyField());
	    boolean result = false;

	    if (update) {
	        result = trendIndexer.updateDocument(trendInfo.getKeyField(), keyValue, writeDate, content.toString(), trendInfo.getIndexName(), code);
	    }
	    else {
	        result = trendIndexer.addDocument(trendInfo.getKeyField(), keyValue, writeDate, content.toString(), trendInfo.getIndexName(), code);
	    }

	    if(commit && result) {
	    	LogUtil.log(LogUtil.INFO, "commit.");
	    }

	    return result;
    }

    private void printProgress(boolean result, String keyValue, StatusValue status) {
    	if (result) {
	        // %,d groups thousands, e.g. "[Trend] INSERT : K1, (1,234/5,000)". An unrecognised
	        // queue status prints as null.
	        String msg = String.format("[Trend] %s : %s, (%,d/%,d)", status , keyValue, this.getProgressNow(), this.getProgressMax());
	        LogUtil.log(LogUtil.STATUS, msg);
        } else {
        	// A failure adds the indexer's last error message and is logged as WARN instead of
        	// STATUS.
        	String msg = String.format("[Trend] %s : %s, %s (%,d/%,d)", status, keyValue, trendIndexer.getLastErrorMessage(), this.getProgressNow(), this.getProgressMax());
        	LogUtil.log(LogUtil.WARN, msg);
        }
    }

    private void printCount() {
    	LogUtil.log(LogUtil.STATUS, "---------------------------");
        LogUtil.log(LogUtil.STATUS, "Counting data count");
        LogUtil.log(LogUtil.STATUS, "---------------------------");
        LogUtil.log(LogUtil.STATUS, "There is(are) " + this.getProgressMax() + " count(s) of data to be indexed.");
        LogUtil.log(LogUtil.STATUS, "---------------------------");
    }

    private void printComplete() {
    	LogUtil.log(LogUtil.STATUS, "---------------------------");
        LogUtil.log(LogUtil.STATUS, "Complete Trend Index!");
        LogUtil.log(LogUtil.STATUS, "---------------------------");
    }

    /**
     * Loads the driver class by name, then connects. Any failure is logged as FATAL and rethrown
     * as RuntimeException, so callers never receive null.
     */
    private Connection getDbConnection(DBInfo connInfo) {
        Connection conn = null;
        try {
            Class.forName(connInfo.className);
            conn=DriverManager.getConnection(connInfo.url, connInfo.user, connInfo.password);
        }
        catch(Exception e){
        	LogUtil.log(LogUtil.FATAL, e.toString());
        	throw new RuntimeException(e);
        }
        return conn;
    }



    /**
     * Connection settings that initParam fills from the DB_CONNECTION section.
     */
    private static class DBInfo {
    	private String className;
        private String url;
        private String user;
        private String password;

		public String toString() {
			return "DBInfo [className=" + className + ", url=" + url
					+ ", user=" + user + ", password=" + password + "]";
		}
    }

    /**
     * Queries from the BATCH section: countQuery gives the progress maximum, and selectQuery gives
     * the rows to index.
     */
    private static class BatchInfo {
    	private String selectQuery;
    	private String countQuery;

		public String toString() {
			return "BatchInfo [selectQuery=" + selectQuery
					+ ", countQueueQuery=" + countQuery + "]";
		}
    }

    /**
     * Settings from the INCREMENTAL section: the queue queries and column names, the status
     * strings, and selectQuery for fetching one document by key.
     */
    private static class IncrementalInfo {
    	private String selectQueueQuery;
    	private String countQueueQuery;
    	private String deleteQueueQuery;

    	private String statusColumn;
    	private String queueKeyColumn;
    	private String documentKeyColumn;
    	private Map<StatusValue, String> statusValue;

		private String selectQuery;

		/**
		 * Checks INSERT, UPDATE and DELETE in that order, so if two statuses share a value the
		 * earlier one wins. E.g. with "I", "U" and "D" configured, "U" gives UPDATE and "X" gives
		 * null.
		 */
		public StatusValue convertStatusValue(String status) {
			if (status.equals(statusValue.get(StatusValue.INSERT))) {
				return StatusValue.INSERT;
			} else if (status.equals(statusValue.get(StatusValue.UPDATE))) {
				return StatusValue.UPDATE;
			} else if (status.equals(statusValue.get(StatusValue.DELETE))) {
				return StatusValue.DELETE;
			} else {
				return null;
			}
		}

		public String toString() {
			return "IncrementalInfo [selectQueueQuery=" + selectQueueQuery
					+ ", countQueueQuery=" + countQueueQuery
					+ ", deleteQueueQuery=" + deleteQueueQuery
					+ ", statusColumn=" + statusColumn + ", queueKeyColumn="
					+ queueKeyColumn + ", documentKeyColumn=" + documentKeyColumn
					+ ", statusValue=" + statusValue
					+ ", selectQuery=" + selectQuery + "]";
		}
    }
}
