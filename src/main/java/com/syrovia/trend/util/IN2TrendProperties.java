/*
 * Holds the trend engine's settings as static fields with defaults, which load() overwrites from
 * IN2_HOME/conf/trend.ini, read as UTF-8. getInstance hands out one lazily created instance but
 * does not load it, so load must run before other code reads fields that have no default, such as
 * the store-service options. in2getProperty turns blank values into null, so a key that is missing
 * or empty keeps the field's default. Numbers are parsed with parseInt or parseDouble, so a
 * malformed value throws out of load and leaves the later settings unread.
 */
package com.syrovia.trend.util;

import com.syrovia.trend.server.RmiServerConnectionInfo;
import com.syrovia.util.UTF8Properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class IN2TrendProperties extends UTF8Properties
{
	private static final long serialVersionUID = 1L;
	private static IN2TrendProperties instance = null;

	/**
	 * Taken from the IN2_HOME system property; load replaces null with "..".
	 */
	public static String IN2_HOME = System.getProperty("IN2_HOME");
	public static int m_Trend_nBackLog = 5;

	public static String mIndexBaseDir = null;
	public static int mSchedulePeriod = 10;
	public static String mStoreServiceFactory;
	public static String mStoreServiceHibernate;
	public static String mStoreServiceH2Option;
	public static String mStoreServiceH2WebOption;
	public static String mStoreServiceMongoConnection;
	public static boolean mTestSchedulePeriod = false;
	public static String mChunkDelimiter = "_";
	public static String mStopWordFilePath = "";
	public static String mUserStopWordFilePath = "";
	public static String mWordToFilterFilePath = "";
	public static String mSynonymFilePath = "";
	public static String mWeightTermFilePath = "";
	public static String mPeriodTaskList = "";

	public static int mMaxStoredTermCount = 1000;
	public static int mMaxCategorySubSetCount = 4;

	/**
	 * Maps an index name to its list of code sets. loadIndexAnalysisCodeSet puts entries but never
	 * clears the map, so reloading keeps keys that have since been removed from the file.
	 */
	public static Map<String, List<TreeSet<String>>> mIndexAnalysisCodeSet = new HashMap<String, List<TreeSet<String>>>();

	public static int mOuterSortTermCount = 10000;

	/**
	 * Uses Calendar day constants, so WEEK_START=1 means Sunday and the default Calendar.MONDAY is
	 * 2.
	 */
	public static int mWeekStart = Calendar.MONDAY;

	public static int mWorkDivision = 20;
	public static int mWorkThreadMax = 3;

	public static String mCategoryPrefix = "__C__";
	public static int m_StopwordCacheSize = 0;
	public static boolean m_SaveOrgContent = false;
	public static String m_TmsAnalysisType = "ANALYSIS_TYPE_TRINDEX";

	/**
	 * Replaced as a whole by load; isDistributed checks whether it holds any entry.
	 */
	public static List<RmiServerConnectionInfo> m_RmiList = new ArrayList<RmiServerConnectionInfo>();
	public static boolean m_DistributedIndex = false;
	public static double m_DistributedMoreTermFactor = 2.5;
	public static String m_SelectIndexServer;

	/**
	 * Synchronized so that two threads making the first call still share one instance.
	 */
	public static synchronized IN2TrendProperties getInstance()
	{
		if ( instance == null )
			instance = new IN2TrendProperties();

		return instance;
	}

	public void load() throws IOException, FileNotFoundException, Exception
	{
		String tStr = null;

		// IN2_HOME Check
		if ( IN2_HOME == null )
		{
			// ".." resolves against the process working directory.
			IN2_HOME = ".." ;
		}

		// load trend ini file
		String trend_ini = IN2_HOME + File.separator + "conf" + File.separator + "trend.ini";

		File oConfFile = new File(trend_ini);
		// A missing file throws before any field is changed.
		if (! oConfFile.exists())
			throw new FileNotFoundException( oConfFile.getAbsolutePath() + " file not exists");

		FileInputStream is = new FileInputStream(trend_ini);
		try {
			super.load(is, "UTF-8");
		} finally {
			is.close();
		}

		// Schedule check
		tStr = in2getProperty("SCHEDULE.PERIOD");
		if ( tStr != null )
			mSchedulePeriod = Integer.parseInt(tStr);

		// Store Service
		mStoreServiceFactory = in2getProperty("STORE_SERVICE.FACTORY");
		mStoreServiceHibernate = in2getProperty("STORE_SERVICE.HIBERNATE");
		// H2ServiceFactory substitutes ${IN2_HOME} in this option before splitting it on spaces.
		mStoreServiceH2Option = in2getProperty("STORE_SERVICE.H2_OPTION");
		mStoreServiceH2WebOption = in2getProperty("STORE_SERVICE.H2_WEB_OPTION");
		mStoreServiceMongoConnection = in2getProperty("STORE_SERVICE.MONGO.CONNECTION");

		// Chunk Delimiter
		tStr = in2getProperty("CHUNK_DELIMITER") ;
		if ( tStr != null ) mChunkDelimiter = tStr ;

		tStr = in2getProperty("DIC.STOPWORD_FILE");
		if (tStr != null)
			mStopWordFilePath = tStr;

		tStr = in2getProperty("DIC.USER_STOPWORD_FILE") ;
		if( tStr != null ) mUserStopWordFilePath = tStr ;

		tStr = in2getProperty("DIC.WORDS_FILTER_FILE") ;
		if( tStr != null ) mWordToFilterFilePath = tStr ;

		tStr = in2getProperty("DIC.SYNONYM_FILE") ;
		if( tStr != null ) mSynonymFilePath = tStr ;

		tStr = in2getProperty("DIC.WEIGHT_TERM_FILE") ;
		if( tStr != null ) mWeightTermFilePath = tStr ;

		// Period task list
		tStr = in2getProperty("PERIOD_TASK");
		if (tStr != null) {
			mPeriodTaskList = tStr;
		}

		// Max Term Count
		tStr = in2getProperty("MAX_TERM_COUNT") ;
		if ( tStr != null )
			mMaxStoredTermCount = Integer.parseInt(tStr) ;

		tStr = in2getProperty("MAX_CATEGORY_SUBSET_COUNT");
		if (tStr != null)
			mMaxCategorySubSetCount = Integer.parseInt(tStr);

		// Index Code
		loadIndexAnalysisCodeSet();

		tStr = in2getProperty("STOPWORD_CACHE_SIZE");
		if (tStr != null) {
			m_StopwordCacheSize = Integer.parseInt(tStr);
		}

		tStr = in2getProperty("INDEXER.SAVE_ORG_CONTENT");
		if (tStr != null) {
			m_SaveOrgContent = Boolean.parseBoolean(tStr);
		}

		tStr = in2getProperty("INDEXER.TMS_ANALYSIS_TYPE");
		if (tStr != null) {
			m_TmsAnalysisType = tStr;
		}

		tStr = in2getProperty("CATEGORY_PREFIX");
		if (tStr != null)
			mCategoryPrefix = tStr;

		tStr = in2getProperty("OUTER_SORT_TERM_COUNT");
		if (tStr != null)
			mOuterSortTermCount = Integer.parseInt(tStr);

		tStr = in2getProperty("WEEK_START");
		if (tStr != null)
			mWeekStart = Integer.parseInt(tStr);

		tStr = in2getProperty("WORK.DIVISION");
		if (tStr != null)
			mWorkDivision = Integer.parseInt(tStr);

		tStr = in2getProperty("WORK.THREAD.MAX");
		if (tStr != null)
			mWorkThreadMax = Integer.parseInt(tStr);

		// With the default of -1, no server entry is flagged, because the loop index starts at 0.
		int rmiMe = -1;
		tStr = in2getProperty("DISTRIBUTED.ME");
		if (tStr != null)
			rmiMe = Integer.parseInt(tStr);
		// Entries are read from 0 up to 99 and stop at the first gap. Each must be host:port, for
		// example "nodeA:1099", because a value without a port throws here.
		// A new list replaces the last one, so calling load() again gives the same servers.
		List<RmiServerConnectionInfo> rmiList = new ArrayList<RmiServerConnectionInfo>();
		for ( int i = 0; i < 100; i++ )
		{
			tStr = in2getProperty("DISTRIBUTED.SERVER." + i);
			if ( tStr == null )
				break;
			String[] tok = tStr.split(":");
			// The third argument is true only for the entry whose index equals DISTRIBUTED.ME.
			rmiList.add(new RmiServerConnectionInfo(tok[0], Integer.parseInt(tok[1]), i == rmiMe));
		}
		m_RmiList = rmiList;

		tStr = in2getProperty("DISTRIBUTED.SELECT_INDEX_SERVER_CLASSNAME");
		if (tStr != null)
			m_SelectIndexServer = tStr;

		tStr = in2getProperty("DISTRIBUTED.INDEX");
		if (tStr != null)
			m_DistributedIndex = Boolean.parseBoolean(tStr);

		tStr = in2getProperty("DISTRIBUTED.MORE_TERM_FACTOR");
		if (tStr != null)
			m_DistributedMoreTermFactor = Double.parseDouble(tStr);
	}

	/**
	 * True once DISTRIBUTED.SERVER.0 exists, because the server loop stops at the first missing
	 * index.
	 */
	public static boolean isDistributed()
	{
		return !m_RmiList.isEmpty();
	}

	private void loadIndexAnalysisCodeSet() {
		// Checks every key from INDEX_CODE_SUBSET.1 to .100, so gaps are allowed here, unlike the
		// server list. For example, "news : A/B, C" becomes "news:A/B,C", giving key "news" with
		// sets [{A,B},{C}].
		for (int i = 1; i <= 100; i++) {
			String tStr = in2getProperty("INDEX_CODE_SUBSET." + i);
			if (tStr != null) {
				tStr = tStr.replace(" ", "");
				String[] indexSetTk = tStr.split(":");
				// A value without a colon maps to an empty list, and a value with more than one
				// colon is skipped.
				if (indexSetTk.length == 1) {
					// The empty list is immutable, so callers cannot add to it.
					List<TreeSet<String>> empty = Collections.emptyList();
					mIndexAnalysisCodeSet.put(indexSetTk[0], empty);
				} else if (indexSetTk.length == 2) {
					String setValue[] = indexSetTk[1].split(",");
					List<TreeSet<String>> item = new ArrayList<TreeSet<String>>();
					for (String setToken : setValue) {
						TreeSet<String> set = new TreeSet<String>();
						// The TreeSet sorts the codes and drops duplicates, so "B/A/A" becomes
						// {A,B}.
						String tok[] = setToken.split("/");
						for (String t : tok) {
							set.add(t);
						}
						item.add(set);
					}
					mIndexAnalysisCodeSet.put(indexSetTk[0], item);
				}
			}
		}
	}

	private String in2getProperty(String key) {
		String propString = super.getPropertyTrim(key);

		// An empty trimmed value becomes null, so callers only need to test for null.
		if ((propString != null) && (propString.equals("")))
			propString = null;
		return propString;
	}

	private String getAbsFile(String szPath) throws Exception {
		File tFile = null;
		// A path that neither starts with "/" nor contains ":" is resolved against IN2_HOME, so
		// "dic/stop.txt" with home "/opt/in2" gives "/opt/in2/dic/stop.txt". A path with a drive
		// letter such as "C:\x" is taken as given.
		if ((!szPath.startsWith("/")) && (!szPath.contains(":")))
			tFile = new File(IN2_HOME, szPath);
		else {
			tFile = new File(szPath);
		}
		if (tFile.isAbsolute()) {
			if (tFile.exists())
				return tFile.getCanonicalPath();
		}
		else {
			tFile = new File(IN2_HOME, szPath);
			if (tFile.exists()) {
				return tFile.getCanonicalPath();
			}
		}
		// Null means the resolved file does not exist; otherwise the canonical path is returned.
		return null;
	}
}
