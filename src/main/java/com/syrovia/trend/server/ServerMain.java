/*
 * Starts the trend server process. main loads trend.ini and the DOR settings, logs them, and loads
 * dictionaries and stopword detectors. It then starts two ServerMain threads: case 1 sets up the
 * RMI registry and socket acceptors, and case 2 runs scheduled analysis. initProperties must
 * finish before RunServer, because both threads read the static IN2TrendProperties fields it
 * fills. A shutdown hook closes the DOR server layer.
 */
package com.syrovia.trend.server;

import com.syrovia.WorkDefine.Socket.SimpleSocketAcceptor;
import com.syrovia.WorkDefine.Socket.SimpleSocketWorker;
import com.syrovia.WorkDefine.Socket.SocketAcceptable;
import com.syrovia.dor.util.IN2DORProperties;
import com.syrovia.dor.util.initDorServer;
import com.syrovia.trend.anaysis.ScheduleAnalysisManager;
import com.syrovia.trend.dictionary.DictionaryManager;
import com.syrovia.trend.search.UserStopWordDetector;
import com.syrovia.trend.service.AbstractSearchManager;
import com.syrovia.trend.service.IIndexer;
import com.syrovia.trend.service.ISearcher;
import com.syrovia.trend.service.IndexDelegate;
import com.syrovia.trend.service.RmiIndexer;
import com.syrovia.trend.service.RmiSearcher;
import com.syrovia.trend.service.ServiceProvider;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.util.LogUtil;
import com.syrovia.util.ServerInfoMap;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ServerMain extends Thread
{
	/**
	 * Only 1 and 2 are handled by run; any other value makes the thread end without doing
	 * anything.
	 */
	private int servercase;
	/**
	 * Set once in initProperties and stays 0 until then.
	 */
	private static int UID;

	public static int getUID()
	{
		return UID;
	}

	public ServerMain(int _Case)
	{
		servercase = _Case;
	}

	private void createPort() throws Exception
	{
		// IN2_SERVER lists server names separated by "|", for example
		// "TREND_SEARCHER|FILETRANSFER" gives two names. If the property is missing, split throws
		// a NullPointerException, which run prints.
		String[] serverNames = System.getProperty("IN2_SERVER").split(
				"[|]");
		for (int i = 0; i < serverNames.length; i++)
		{
			ServerInfoMap.Server oServer = initDorServer
					.getServerByName(serverNames[i]);
			// Names that initDorServer does not know are skipped silently.
			if (oServer != null)
			{
				try
				{
					SocketAcceptable server = null;
					if (!serverNames[i].equals("FILETRANSFER"))
					{
						// The acceptor takes port, timeout, thread count and queue size from the
						// server entry. Requests go through XmlWorkAdapterWrapperForTrend, which
						// picks workers via TrendWorkerFromNameFactory.
						server = new SimpleSocketAcceptor(serverNames[i],
								oServer.m_port, oServer.m_socketSoTimeout,
								oServer.m_socketThread, oServer.m_socketQueue,
								SimpleSocketWorker.class,
								XmlWorkAdapterWrapperForTrend.class);
					}
					// no acceptor is started here for FILETRANSFER
					if (server == null)
					{
						continue;
					}
					server.start();
					LogUtil.log(LogUtil.INFO, new StringBuilder("Starting Server:").append(serverNames[i]).append(",port=").append(oServer.m_port).append(",queue=")
							.append(oServer.m_socketQueue).append(",thread=").append(oServer.m_socketThread).toString());
				}
				catch (BindException be)
				{					
					LogUtil.log(LogUtil.ERROR, new StringBuilder(String.valueOf(be.getMessage())).append(", Server ")
							.append(serverNames[i]).append(", Port ").append(oServer.m_port)
							.toString());
					// Rethrowing ends the loop. Acceptors started earlier keep running, but later
					// names are never started.
					throw be;					
				}
				catch (SocketException se) 
				{
					
					LogUtil.log(LogUtil.ERROR, new StringBuilder(String.valueOf(se.getMessage())).append(", Server ").append(serverNames[i]).append(", Port ").append(oServer.m_port).toString());
					throw se;
				}
				catch (Exception e)
				{	
					LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
					throw e;
				}
			}
		}
	}

	private void StartScheduler()
	{
		if(!IN2TrendProperties.mTestSchedulePeriod){
			// The period is configured in minutes and converted to milliseconds, for example 5
			// gives 5*60*1000 = 300000.
			ScheduleAnalysisManager.getInstance().run(IN2TrendProperties.mSchedulePeriod*60*1000);
		}else{
			// Test mode runs every 10 seconds regardless of the configured period.
			ScheduleAnalysisManager.getInstance().run(10000);
		}
	}

	private void initRmi() throws RemoteException {
		// Only the first entry flagged isMe is used. With none, no registry is created and
		// IndexDelegate is not initialized.
		final List<RmiServerConnectionInfo> list = IN2TrendProperties.m_RmiList;
		
		RmiServerConnectionInfo thisMe = null;
		for (final RmiServerConnectionInfo rmiConn : list) {
			if (rmiConn.isMe()) {
				thisMe = rmiConn;
				break;
			}
		}
		
		if (thisMe == null) {
			return;
		}
		
		final RMIServerSocketFactory ssf = new RMIServerSocketFactory() {
			@Override
			public ServerSocket createServerSocket(int port) throws IOException {
				return new ServerSocket(port);
			}
		};
		
		// These factories are exported with the registry, so clients of it connect within 10
		// seconds and have reads time out after 20 seconds.
		final RMIClientSocketFactory csf = new RMIClientSocketFactory() {
			@Override
			public Socket createSocket(String host, int port) throws IOException {
				Socket socket = new Socket();
				SocketAddress socketAddress = new InetSocketAddress(host, port);
				socket.connect(socketAddress, 10 * 1000);
				socket.setSoTimeout(20 * 1000);
				return socket;
			}
		};
		// If the port is already in use, this throws, run catches it, and createPort is never
		// reached.
		final Registry registry = LocateRegistry.createRegistry(thisMe.getPort(), csf, ssf);
		
		final AbstractSearchManager searchManager = ServiceProvider.getInstance().getSearchManager();
	    final ISearcher rmiSearcher = new RmiSearcher(searchManager);
        // rebind replaces any existing binding. The names must match what callers pass to
        // RmiServerConnectionInfo.getService.
        registry.rebind("TREND_SEARCH", rmiSearcher);
		
        final IIndexer rmiIndexer = new RmiIndexer();
        registry.rebind("TREND_INDEX", rmiIndexer);
        
		for (final String s : registry.list()) {
			LogUtil.log(LogUtil.INFO, new StringBuilder("RMI Service Bind: ").append(s).toString());
		}
		
		// Runs only after both services are bound.
		IndexDelegate.init(IN2TrendProperties.m_SelectIndexServer);
	}
	
	/**
	 * initRmi runs before createPort, so an RMI failure also keeps the socket acceptors down.
	 * Exceptions are only printed, and the thread then ends.
	 */
	public void run()
	{
		try
		{
		    //Scheduled analysis
			if (servercase == 2)
			{
				StartScheduler();
			}
		    //Server Accept Connection[SearchServer]
			else if (servercase == 1)
			{
				initRmi();
				createPort();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void displayTrendSetting() {
		LogUtil.log(LogUtil.INFO, "[IN2]Trend Release: 20130731_1(for Discovery 2.5)");
		LogUtil.log(LogUtil.INFO, new StringBuilder("STORE_SERVICE.FACTORY: ").append(IN2TrendProperties.mStoreServiceFactory).toString());
		LogUtil.log(LogUtil.INFO, new StringBuilder("INDEX_BASE_DIR: ").append(IN2TrendProperties.mIndexBaseDir).toString());
		LogUtil.log(LogUtil.INFO, new StringBuilder("SCHEDULE.PERIOD: ").append(IN2TrendProperties.mSchedulePeriod).append("min").toString());
		LogUtil.log(LogUtil.INFO, new StringBuilder("PERIOD_TASK: ").append(IN2TrendProperties.mPeriodTaskList).toString());
		LogUtil.log(LogUtil.INFO, new StringBuilder("MAX_CATEGORY_SUBSET_COUNT: ").append(IN2TrendProperties.mMaxCategorySubSetCount).toString());
		LogUtil.log(LogUtil.INFO, "INDEX_CODE_SUBSET");
		// For example, key "A" with sets {pX, pY} and {pZ} and prefix "p" is logged as "\t->A:X/Y,
		// Z".
		for (final Map.Entry<String,List<TreeSet<String>>> codeAnalysisSet : IN2TrendProperties.mIndexAnalysisCodeSet.entrySet()) {
			StringBuffer line = new StringBuffer();
			line.append(new StringBuilder("\t->").append(codeAnalysisSet.getKey()).append(":").toString());
			final List<TreeSet<String>> value = codeAnalysisSet.getValue();
			boolean comma = false;
			for (final TreeSet<String> set : value) {
				String codes = "";
				if (comma) line.append(", "); else comma = true;
				for (String str : set) {
				    // A "/" is placed before every code except the first of a set.
				    codes = new StringBuilder(codes).append(codes.length() != 0 ? "/" : "").toString();
					codes = new StringBuilder(codes).append(str.replace(IN2TrendProperties.mCategoryPrefix, "")).toString();
				}
				line.append(codes);
			}
			LogUtil.log(LogUtil.INFO, line);
		}
		if (IN2TrendProperties.mIndexAnalysisCodeSet.size() == 0) {
			LogUtil.log(LogUtil.INFO, "\tEmpty.");	
		}
		// The %,d format groups digits, for example 10000 prints as "10,000" in locales that use
		// commas.
		LogUtil.log(LogUtil.INFO, String.format("STOPWORD_CACHE_SIZE: %,d", IN2TrendProperties.m_StopwordCacheSize));
		LogUtil.log(LogUtil.INFO, "DISTRIBUTED.SERVER List");
		for (final RmiServerConnectionInfo conn : IN2TrendProperties.m_RmiList) {
			LogUtil.log(LogUtil.INFO, new StringBuilder("\t").append(conn.toString()).toString());
		}
		if ( IN2TrendProperties.m_RmiList.size() == 0) {
			LogUtil.log(LogUtil.INFO, "\tEmpty.");	
		} else {
			LogUtil.log(LogUtil.INFO, new StringBuilder("DISTRIBUTED.INDEX: ").append(IN2TrendProperties.m_DistributedIndex).toString());
		}
	}
	
	public static void initProperties() throws Exception {
        String trend_ini = IN2TrendProperties.IN2_HOME + File.separator + "conf" + File.separator + "trend.ini";
        initDorServer.init(trend_ini);
        
        final IN2TrendProperties prop = IN2TrendProperties.getInstance();
        prop.load();
        // Assigned after load, so the DOR index directory wins over anything load set.
        IN2TrendProperties.mIndexBaseDir = IN2DORProperties.m_szIndexBaseDir;
        
        // TREND_SEARCHER must be configured. A null entry throws a NullPointerException here, main
        // logs it as fatal, and no server thread starts.
        final ServerInfoMap.Server oServer = initDorServer.getServerByName("TREND_SEARCHER");
        IN2TrendProperties.m_Trend_nBackLog = oServer.m_socketQueue;
        
        displayTrendSetting();
        // Read only after initDorServer.init has run.
        UID = initDorServer.getUID();
        
		DictionaryManager.LoadAllDictionary(prop);
		
		UserStopWordDetector.init(prop.getPropertyTrim("USER_STOPWORD_PATTERN_CLASSNAME"),
				prop.getPropertyTrim("USER_ANALYSIS_STOPWORD_PATTERN_CLASSNAME"));
	}
	public static void RunServer() throws Exception {
		// Both threads start concurrently, and RunServer returns without waiting for them.
		new ServerMain(1).start();
		new ServerMain(2).start();
	}
	
    public static void main(String[] args) {
		try {	   
			initProperties();			
			RunServer();
			// The hook is registered only if initialization and thread start succeed.
			Runtime.getRuntime().addShutdownHook(new Thread(ServerMain::closeMain));
		} catch (Exception e) {
			LogUtil.log(LogUtil.FATAL, LogUtil.getTrace(e));
		}
    }
    
    public static void closeMain() {
		LogUtil.log(LogUtil.INFO, "SocketServerStart::closeServer is called!");
		initDorServer.close();
    }
    
}
