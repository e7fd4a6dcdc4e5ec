/*
 * Routes an index request either to this process's raw-data indexer or, when distributed indexing
 * is on, to the RMI server chosen by a pluggable SelectIndexServer. init must run before any
 * distributed index call, because divideServer stays null until then.
 */
package com.syrovia.trend.service;

import com.syrovia.trend.server.RmiServerConnectionInfo;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.SelectIndexServer;
import com.syrovia.trend.util.StringUtils;
import com.syrovia.trend.work.index.IndexDataSetInput;
import com.syrovia.util.LogUtil;

public class IndexDelegate {

	/**
	 * The count is read once when the class loads, and the server number chosen below is an index
	 * into this same list.
	 */
	private final static int DISTRIBUTED_SERVER_COUNT = IN2TrendProperties.m_RmiList.size();
	private static SelectIndexServer divideServer;
	private static boolean init = false;

	public static void index(IndexDataSetInput indexData) throws Exception {
		// 1. 분산여부에 따른 처리
		if (IN2TrendProperties.isDistributed() && IN2TrendProperties.m_DistributedIndex) {
			indexRmi(indexData);
		}
		else {
			indexLocal(indexData);
		}
	}

	private static void indexLocal(IndexDataSetInput indexData) throws Exception {
		AbstractRawDataIndex indexer = ServiceProvider.getInstance().getRawDataIndex();
		indexer.indexData(indexData);
	}

	private static void indexRmi(IndexDataSetInput indexData) throws Exception {
		int serverNum = divideServer.getServerNum(indexData, DISTRIBUTED_SERVER_COUNT);
		RmiServerConnectionInfo conn = IN2TrendProperties.m_RmiList.get(serverNum);
		// When the chosen server is this process, the request is indexed locally with no RMI round
		// trip.
		if (conn.isMe()) {
			indexLocal(indexData);
		}
		else {
			IIndexer indexer = (IIndexer) conn.getService("TREND_INDEX");
			indexer.index(indexData);
		}
	}

	/**
	 * Loads the named selector class by reflection with its no-argument constructor. On any
	 * failure it only logs a warning, and a blank name or a failure falls back to
	 * HashKeyModSelectIndexServer. It is synchronized and guarded by the init flag, so only the
	 * first call takes effect.
	 */
	public synchronized static void init(String devideServiceCls) {
		if (init) {
			LogUtil.log(LogUtil.WARN, "Has already been initialized.");
			return;
		}

		if (StringUtils.isNotEmpty(devideServiceCls)) {
			try {
				@SuppressWarnings("unchecked")
				Class<SelectIndexServer> divideServerClass = (Class<SelectIndexServer>) Class.forName(devideServiceCls);
				divideServer = divideServerClass.newInstance();
				LogUtil.log(LogUtil.INFO, "Index Divide class Loaded: " + divideServer);
			} catch (Exception e) {
				LogUtil.log(LogUtil.WARN, "Index Divide class Load Error: " + devideServiceCls);
			}
		}

		if (divideServer == null) {
			divideServer = new HashKeyModSelectIndexServer();
			LogUtil.log(LogUtil.INFO, "Default Index Divide class Load: " + divideServer);
		}
		init = true;
	}

	static class HashKeyModSelectIndexServer implements SelectIndexServer {
		@Override
		public int getServerNum(IndexDataSetInput indexData, int serverCount) {
			// The remainder of a negative hash is negative, so abs keeps the result between 0 and
			// serverCount-1: a hash of -7 with 3 servers gives -1, so server 1.
			return Math.abs(indexData.getKeyValue().hashCode() % serverCount);
		}
	}
}
