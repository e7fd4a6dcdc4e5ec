/*
 * Runs the shared RDB round trip against an H2 TCP server in Oracle mode. The server is set up
 * with the shipped Oracle schema before the trend server starts with the Oracle store factory.
 */
package com.syrovia.trend.service.rdb;

import com.syrovia.trend.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Oracle-style store on its stand-in: an H2 server in Oracle mode with conf/oracle-schema.sql. */
public class OracleStoreTest {
	@BeforeClass
	public static void startServer() throws Exception {
		int dbPort = TestServer.freePort();
		String baseDir = Files.createTempDirectory("oracle-stand-in").toString();
		// -ifNotExists lets the first connection create the trend database inside a fresh
		// temporary directory.
		Server.createTcpServer("-tcpPort", "" + dbPort, "-ifNotExists", "-baseDir", baseDir).start();
		RdbStore.jdbcUrl = "jdbc:h2:tcp://localhost:" + dbPort + "/trend;MODE=Oracle";
		// The schema is run before the server starts. continueOnError is false, so a failing
		// statement stops the setup.
		RunScript.execute(RdbStore.jdbcUrl, "sa", "", "conf/oracle-schema.sql", StandardCharsets.UTF_8, false);
		Map<String, String> settings = new HashMap<>();
		settings.put("STORE_SERVICE.FACTORY", "com.syrovia.trend.service.rdb.oracle.OracleServiceFactory");
		settings.put("STORE_SERVICE.HIBERNATE", RdbStore.hibernateFile("hibernate-oracle.cfg.xml", "19093", dbPort));
		TestServer.start(settings);
	}

	@Test
	public void roundTrip() throws Exception {
		RdbStore.roundTrip();
	}
}
