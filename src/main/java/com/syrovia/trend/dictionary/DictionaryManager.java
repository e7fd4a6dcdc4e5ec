/*
 * Loads and reloads the text dictionaries (stop words, user stop words, synonyms, replacements,
 * weighted terms) for a default set and for each named instance listed in the properties, plus an
 * optional English-Korean index. Properties first fill two static tables, the dictionary file
 * names and the instance base directories. The per-family loaders then build file paths from those
 * tables, so LoadAllDictionary must run before reloads or file reads. Each family loads its files
 * in order into one dictionary object per instance, the first replacing and the rest appending.
 */
package com.syrovia.trend.dictionary;

import com.syrovia.trend.util.FileUtils;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class DictionaryManager {
	/**
	 * Maps logical dictionary names to file names from the properties; the same file names are
	 * used under every instance's base directory.
	 */
	private final static Hashtable<String, String> DictionaryNameList = new Hashtable<String, String>();

	/**
	 * Instance name and its configured base directory.
	 */
	private static class DictionaryInfo {
		String Name, dicPath;

		public DictionaryInfo(String Name, String dicPath) {
			this.Name = Name;
			this.dicPath = dicPath;
		}

		public String getName() {
			return Name;
		}

		public String getDicPath() {
			return dicPath;
		}
	}

	/**
	 * Instances in property order; getDicFile uses the first one with a matching name.
	 */
	private final static ArrayList<DictionaryInfo> DicInstanceList = new ArrayList<DictionaryInfo>();
	/**
	 * Base directory of the default instance; set by LoadDictionaryNameList and null before that.
	 */
	private static String DefaultDicBaseDir = null;

	private static void LoadDictionaryNameList(IN2TrendProperties prop) {
		String tStr = prop.getPropertyTrim("DIC.STOPWORD_FILENAME");
		DictionaryNameList.put("StopWord", tStr);

		tStr = prop.getPropertyTrim("DIC.USER_STOPWORD_FILENAME");
		DictionaryNameList.put("UserStopWord", tStr);

		tStr = prop.getPropertyTrim("DIC.SYNONYM_FILENAME");
		DictionaryNameList.put("Synonyms", tStr);

		tStr = prop.getPropertyTrim("DIC.REPLACE_FILENAME");
		DictionaryNameList.put("Replace", tStr);

		tStr = prop.getPropertyTrim("DIC.WEIGHT_TERM_FILENAME");
		DictionaryNameList.put("WeightTerm", tStr);

		DefaultDicBaseDir = prop.getPropertyTrim("DIC.INSTANCE.DEFAULT.PATH");
	}

	/**
	 * Loads the files in order up to the first null entry, into the dictionary for this instance
	 * and class. The first file replaces and later ones append; append turns on even after a
	 * failed load, so a missing stop-word file still lets the user file append. A missing file
	 * only logs a warning, and other errors are logged before moving on.
	 */
	private static void LoadDictionaryByInstance(
			Class<? extends ReloadableDictionary> DicClass, String Instance,
			File... DicPath) {
		boolean append = false;
		for (int i = 0; i < DicPath.length; i++) {
			if (DicPath[i] != null) {
				ReloadableDictionary checker = ReloadableDictionary.getInstance(
						Instance, DicClass);
				try {
					checker.LoadDictionary(DicPath[i], "UTF-8", append);
				} catch (FileNotFoundException fe) {
					LogUtil.log(LogUtil.WARN, fe.getMessage());
				} catch (Exception e) {
					LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
				}

				append = true;
			} else {
				return;
			}
		}
	}

	/**
	 * A null instance loads the default and every configured instance; a name loads only the
	 * matching ones. The array is reused, so f[1] is reset to null to end each load after one
	 * file.
	 */
	private static void LoadWeightTermDicClass(String instance) {
		File[] f = new File[2];
		File baseDir = getAbsFile(DefaultDicBaseDir);

		if (instance == null || instance.equals("default")) {
			f[0] = new File(baseDir, DictionaryNameList.get("WeightTerm"));
			f[1] = null;
			LoadDictionaryByInstance(WeightTermChecker.class, "default", f);
		}

		for (int i = 0; i < DicInstanceList.size(); i++) {
			DictionaryInfo info = DicInstanceList.get(i);
			if (instance == null || info.getName().equals(instance)) {
				File baseDirInstacne = getAbsFile(info.getDicPath());
				f[0] = new File(baseDirInstacne, DictionaryNameList
						.get("WeightTerm"));
				f[1] = null;
				LoadDictionaryByInstance(WeightTermChecker.class, info
						.getName(), f);
			}
		}
	}

	/**
	 * Synonyms load first, then replacements are appended to the same dictionary. The default
	 * branch relies on f[2] being null from array creation.
	 */
	private static void LoadSynonmsDicClass(String instance) {
		File[] f = new File[3];
		File baseDir = getAbsFile(DefaultDicBaseDir);

		if (instance == null || instance.equals("default")) {
			f[0] = new File(baseDir, DictionaryNameList.get("Synonyms"));
			f[1] = new File(baseDir, DictionaryNameList.get("Replace"));
			LoadDictionaryByInstance(SynonymsChecker.class, "default", f);
		}

		for (int i = 0; i < DicInstanceList.size(); i++) {
			DictionaryInfo info = DicInstanceList.get(i);
			if (instance == null || info.getName().equals(instance)) {
				File baseDirInstacne = getAbsFile(info.getDicPath());

				f[0] = new File(baseDirInstacne, DictionaryNameList
						.get("Synonyms"));
				f[1] = new File(baseDirInstacne, DictionaryNameList
						.get("Replace"));
				f[2] = null;
				LoadDictionaryByInstance(SynonymsChecker.class, info.getName(),
						f);
			}
		}
	}

	/**
	 * Stop words load first, then user stop words are appended.
	 */
	private static void LoadStopWordDicClass(String instance) {
		File[] f = new File[3];
		File baseDir = getAbsFile(DefaultDicBaseDir);

		if (instance == null || instance.equals("default")) {
			f[0] = new File(baseDir, DictionaryNameList.get("StopWord"));
			f[1] = new File(baseDir, DictionaryNameList.get("UserStopWord"));
			f[2] = null;

			LoadDictionaryByInstance(StopWordChecker.class, "default", f);
		}

		for (int i = 0; i < DicInstanceList.size(); i++) {
			DictionaryInfo info = DicInstanceList.get(i);
			if (instance == null || info.getName().equals(instance)) {
				File baseDirInstacne = getAbsFile(info.getDicPath());
				f[0] = new File(baseDirInstacne, DictionaryNameList
						.get("StopWord"));
				f[1] = new File(baseDirInstacne, DictionaryNameList
						.get("UserStopWord"));
				f[2] = null;
				LoadDictionaryByInstance(StopWordChecker.class, info.getName(),
						f);
			}
		}
	}

	/**
	 * Paths with no leading '/' and no ':' resolve against IN2_HOME, so "dic/base" becomes
	 * IN2_HOME/dic/base, while "/data/dic" or "C:\dic" are used as they are.
	 */
	private static File getAbsFile(String szPath) {
		File tFile = null;
		if (szPath.startsWith("/") == false && szPath.contains(":") == false) {
			tFile = new File(IN2TrendProperties.IN2_HOME, szPath);
		} else {
			tFile = new File(szPath);
		}
		return tFile;
	}

	/**
	 * Reads DIC.INSTANCE.1 to DIC.INSTANCE.100 and stops at the first missing number; a name
	 * without DIC.INSTANCE.<name>.PATH is skipped. Example: DIC.INSTANCE.1=news with
	 * DIC.INSTANCE.news.PATH=dic/news adds news at dic/news. Entries are appended on every call.
	 */
	private static void LoadDictionaryInfo(IN2TrendProperties prop) {
		String tStr = null, instance = null, basedir;

		for (int i = 0; i < 100; i++) {
			tStr = new StringBuilder("DIC.INSTANCE.").append(
					Integer.toString(i + 1)).toString();
			instance = prop.getPropertyTrim(tStr);
			if (instance == null) {
				return;
			}
			basedir = prop.getPropertyTrim(new StringBuilder(
					"DIC.INSTANCE.").append(instance).append(
					".PATH").toString());

			if (basedir != null) {
				DicInstanceList.add(new DictionaryInfo(instance, basedir));
			}
		}
	}

	/**
	 * The English-Korean path resolves against IN2_HOME directly, not through getAbsFile. Names
	 * and instances must be read before the three loaders, which build paths from them. This
	 * method shares the class lock with ReloadDictionary, so a load and a reload never overlap.
	 */
	public synchronized static void LoadAllDictionary(IN2TrendProperties prop) {
		String tStr = prop.getPropertyTrim("DIC.ENG_KOR_DIC_PATH");
		if (tStr != null) {
			EngKorSearcher checker = ReloadableDictionary.getInstance(
					"default", EngKorSearcher.class);
			try {
				checker.LoadDictionary(new File(IN2TrendProperties.IN2_HOME,
						tStr), "UTF-8", false);
			} catch (Exception e) {
				LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			}
		}

		LoadDictionaryNameList(prop);

		LoadDictionaryInfo(prop);

		LoadStopWordDicClass(null);
		LoadSynonmsDicClass(null);
		LoadWeightTermDicClass(null);
	}

	/**
	 * Reloads one family for one instance, or for all instances when DictionaryInstance is null;
	 * either name of a pair reloads both files of that family. Returns true on success; unknown
	 * names throw.
	 */
	public synchronized static boolean ReloadDictionary(
			String DictionaryInstance, String DicName) throws Exception {
		if (DicName.equals("StopWord") || DicName.equals("UserStopWord")) {
			LoadStopWordDicClass(DictionaryInstance);
		} else if (DicName.equals("Replace") || DicName.equals("Synonyms")) {
			LoadSynonmsDicClass(DictionaryInstance);
		} else if (DicName.equals("WeightTerm")) {
			LoadWeightTermDicClass(DictionaryInstance);
		} else {
			throw new Exception(new StringBuilder(DicName).append(
					" is Unknowed Dictionary").toString());
		}
		return true;
	}

	/**
	 * 사전을 조회합니다.
	 * 
	 * @param instance
	 *            사전 instance
	 * @param dicName
	 *            사전명
	 * @return 사전 내용
	 */
	public static String readDictionary(String instance, String dicName) {
		File dicFile = getDicFile(instance, dicName);

		// An IOException is logged and rethrown unchecked, carrying only its message.
		try {
			return FileUtils.readFileToString(dicFile, "utf-8");
		} catch (IOException e) {
			LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 사전을 업데이트 합니다.
	 * 
	 * @param instance
	 *            사전 instance
	 * @param dicName
	 *            사전명
	 * @param dicConent
	 *            사전 업데이트 내용
	 */
	public static void writeDictionary(String instance, String dicName,
			String dicConent) {
		// Only writes the file; loaded dictionaries change only through a later ReloadDictionary.
		File dicFile = getDicFile(instance, dicName);

		try {
			FileUtils.writeStringToFile(dicConent, dicFile, "utf-8");
		} catch (IOException e) {
			LogUtil.log(LogUtil.WARN, LogUtil.getTrace(e));
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * dicName must be one of the names registered in LoadDictionaryNameList. Throws when no
	 * configured instance matches.
	 */
	private static File getDicFile(String instance, String dicName) {
		File baseDir, dicFile;

		if (instance.equals("default")) {
			baseDir = getAbsFile(DefaultDicBaseDir);
			dicFile = new File(baseDir, DictionaryNameList.get(dicName));
		} else {
			DictionaryInfo info;

			// Linear search; the first instance with this name wins.
			for (Iterator<DictionaryInfo> i = DicInstanceList.iterator(); i.hasNext();) {
				info = i.next();
				if (info.Name.equals(instance)) {
					baseDir = getAbsFile(info.getDicPath());
					dicFile = new File(baseDir, DictionaryNameList.get(dicName));
					return dicFile;
				}
			}

			LogUtil.log(LogUtil.WARN, new StringBuilder(
					"Not Found Dic Instance. (").append(instance).append(")")
					.toString());
			throw new RuntimeException("Not Found Dic Instance. (" + instance + ")");
		}
		return dicFile;
	}
}
