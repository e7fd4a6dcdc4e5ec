/*
 * Stand-in for the framework's table of socket servers, which is not available here.
 * initDorServer fills one Server a name from trend.ini.
 */
package com.syrovia.util;

import java.util.HashMap;

public class ServerInfoMap extends HashMap<String, ServerInfoMap.Server> {
	private static final long serialVersionUID = 1L;

	public static class Server {
		public int m_port;
		public int m_socketSoTimeout;
		public int m_socketThread;
		public int m_socketQueue;
	}
}
