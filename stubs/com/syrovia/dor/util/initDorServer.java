/*
 * Stand-in for the framework's server initialiser, which is not available here.
 * Reads from trend.ini the index base directory (INDEX_BASE_DIR, relative to IN2_HOME), the
 * server UID (UID, 0..65535) and each socket server (SERVER.<name>.PORT, .SO_TIMEOUT, .THREAD,
 * .QUEUE); close() commits and closes the open index writers.
 */
package com.syrovia.dor.util;

import com.syrovia.dor.indexObject.IndexObjectManager;
import com.syrovia.util.ServerInfoMap;
import com.syrovia.util.UTF8Properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class initDorServer {
	private static final ServerInfoMap servers = new ServerInfoMap();
	private static int uid = 0;

	public static void init(String iniPath) throws Exception {
		UTF8Properties prop = new UTF8Properties();
		try (InputStream is = new FileInputStream(iniPath)) {
			prop.load(is, "UTF-8");
		}
		String home = System.getProperty("IN2_HOME", "..");
		File base = new File(prop.getProperty("INDEX_BASE_DIR", "index").trim());
		if (!base.isAbsolute()) {
			base = new File(home, base.getPath());
		}
		base.mkdirs();
		IN2DORProperties.m_szIndexBaseDir = base.getCanonicalPath();

		uid = Integer.parseInt(prop.getProperty("UID", "0").trim());
		if (uid < 0 || uid > 65535) {
			throw new IllegalArgumentException("UID must be 0..65535: " + uid);
		}

		servers.clear();
		for (String key : prop.stringPropertyNames()) {
			if (key.startsWith("SERVER.") && key.endsWith(".PORT")) {
				String name = key.substring("SERVER.".length(), key.length() - ".PORT".length());
				ServerInfoMap.Server server = new ServerInfoMap.Server();
				server.m_port = Integer.parseInt(prop.getPropertyTrim(key));
				server.m_socketSoTimeout = Integer.parseInt(prop.getProperty("SERVER." + name + ".SO_TIMEOUT", "30000").trim());
				server.m_socketThread = Integer.parseInt(prop.getProperty("SERVER." + name + ".THREAD", "10").trim());
				server.m_socketQueue = Integer.parseInt(prop.getProperty("SERVER." + name + ".QUEUE", "50").trim());
				servers.put(name, server);
			}
		}
	}

	public static ServerInfoMap.Server getServerByName(String name) {
		return servers.get(name);
	}

	public static int getUID() {
		return uid;
	}

	public static void close() {
		IndexObjectManager.getInstance().closeAll();
	}
}
