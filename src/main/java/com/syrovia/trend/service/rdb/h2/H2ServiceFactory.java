/*
 * Starts an H2 TCP server and, when configured, the H2 web console, using option strings that
 * IN2TrendProperties.load reads from trend.ini. It then counts the tables in the PUBLIC schema
 * inside one Hibernate transaction. If there are none, it runs the fixed DDL list before
 * committing, closing the session and handing over to the parent init. The DDL list is filled once
 * in a static block, in the order the statements must run.
 */
package com.syrovia.trend.service.rdb.h2;

import com.syrovia.trend.service.rdb.RdbServiceFactory;
import com.syrovia.trend.util.HibernateUtil;
import com.syrovia.trend.util.IN2TrendProperties;
import com.syrovia.trend.util.StringUtils;
import com.syrovia.util.LogUtil;

import java.io.PrintStream;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class H2ServiceFactory extends RdbServiceFactory {

	@Override
	public void init() {
		/*
		 * Start H2 Database Server.
		 */
		try {
			// The ${IN2_HOME} placeholder is replaced with the configured home, so "-baseDir
			// ${IN2_HOME}/db" with IN2_HOME ".." becomes "-baseDir ../db".
			String optionString = IN2TrendProperties.mStoreServiceH2Option.replace("${IN2_HOME}", IN2TrendProperties.IN2_HOME);
			// The split is on single spaces, so options must be separated by exactly one space.
			// Two spaces in a row yield an empty token that is passed to H2.
			String[] option = optionString.split(" ");
			Server h2Db = Server.createTcpServer(option);
			// Server output goes to standard output.
			h2Db.setOut(new PrintStream(System.out));
			h2Db.start();

			/*
			 * H2 Database Web Admin
			 */
			optionString = IN2TrendProperties.mStoreServiceH2WebOption;
			// The web console starts only when H2_WEB_OPTION is set, because in2getProperty turns
			// a blank value into null.
			if (StringUtils.isNotEmpty(optionString)) {
				option = optionString.split(" ");
				Server h2Web = Server.createWebServer(option);
				h2Web.setOut(new PrintStream(System.out));
				h2Web.start();
				LogUtil.log(LogUtil.INFO, "H2 Database Web Admin Start.(Option: " + optionString + ")");
			}
		} catch (SQLException e) {
			// A startup failure is logged and rethrown unchecked, so init stops before the schema
			// check and super.init.
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
			throw new RuntimeException(e);
		}

		/*
		 * Schema check
		 */
		HibernateUtil.beginTransaction();
		Session session = HibernateUtil.getCurrentSession();
		// Zero tables in PUBLIC marks a new database. The check is all-or-nothing, so a schema
		// with only some tables is left unchanged.
		SQLQuery query = session.createSQLQuery("SELECT count(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'");
		// The cast expects the driver to return the count as a BigInteger.
		long count = ((BigInteger)query.uniqueResult()).longValue();
		if (count == 0) {
			createSchema();
		}
		// Committing here also commits the DDL that createSchema ran on the same current session.
		HibernateUtil.commitTransaction();
		HibernateUtil.closeSession();

		// The parent init runs only after the tables exist.
		super.init();
	}

	/**
	 * Relies on the transaction and current session that init opened, and runs the statements in
	 * list order.
	 */
	private void createSchema() {
		Session session = HibernateUtil.getCurrentSession();
		for (String q : SCHEMA_QUERY) {
			SQLQuery query = session.createSQLQuery(q);
			query.executeUpdate();
		}
		LogUtil.log(LogUtil.INFO, "Create H2 Database Schema.");
	}

	/**
	 * The order matters: each table is created before the index or foreign key that names it.
	 */
	private static final List<String> SCHEMA_QUERY = new ArrayList<String>();
	static
	{
		// The extra spaces and tabs inside the literal are only whitespace to SQL.
		String q =
				"CREATE TABLE RAWINDEX ("
				+ "                                                 RAWINDEX_SEQ\tint NOT NULL,"
				+ "                                           INDEX_NAME \t\tvarchar(100) NOT NULL,"
				+ "                              DOC_ID \t\t\t\tvarchar(100) NOT NULL,"
				+ "                          PERIOD \t\t\t\tvarchar(10) NOT NULL,"
				+ "                         \tCNT\t\t\t\t\t\tCLOB NOT NULL,"
				+ "\t \t\t\t                  \tORG_CNT \t\t\tCLOB,"
				+ "\t \t     \t\t                            PRIMARY KEY  (RAWINDEX_SEQ)"
				+ "                                          )                                                                      ";
		SCHEMA_QUERY.add(q);

		q = "CREATE INDEX IDX_RAWINDEX_INDEX_1 ON RAWINDEX(INDEX_NAME, PERIOD)";
		SCHEMA_QUERY.add(q);

		q =
				"CREATE TABLE RAWINDEX_CODE ("
				+ "                                                   RAWINDEX_CODE_SEQ\tint NOT NULL,"
				+ "                                       RAWINDEX_SEQ \t\t\tint NOT NULL,"
				+ "                                   CODE_NAME \t\t\t\tvarchar(100) NOT NULL,"
				+ "                          CODE_VALUE\t\t\t\tvarchar(100) NOT NULL,"
				+ "                          PRIMARY KEY  (RAWINDEX_CODE_SEQ)"
				+ "                                     )                                                                      ";
		SCHEMA_QUERY.add(q);

		// Must run after both RAWINDEX and RAWINDEX_CODE exist, since it links
		// RAWINDEX_CODE.RAWINDEX_SEQ to the RAWINDEX primary key.
		q =
				"ALTER TABLE RAWINDEX_CODE ADD FOREIGN KEY (RAWINDEX_SEQ)"
				+ "                     REFERENCES RAWINDEX(RAWINDEX_SEQ)                                      ";
		SCHEMA_QUERY.add(q);

		q =
				"CREATE TABLE CANDIDATE_INDEX ("
				+ "                                                 UID\tbigint NOT NULL,"
				+ "                                                INDEX_NAME \t\tvarchar(100) NOT NULL,"
				+ "                              GROUP_NAME \t\tvarchar(1000) NOT NULL,"
				+ "                             PERIOD_TYPE \tvarchar(50) NOT NULL,"
				+ "                                 \tDOC_COUNT\t\t\tint NOT NULL,"
				+ "\t \t\t\t                      \tTERM_DF \t\t\tCLOB NOT NULL,"
				+ "\t \t\t\t                        PRIMARY KEY  (UID)"
				+ "                                                   )                                                                      ";
		SCHEMA_QUERY.add(q);

		q = "CREATE INDEX IDX_CANDIDATE_INDEX ON CANDIDATE_INDEX(INDEX_NAME, GROUP_NAME)  ";
		SCHEMA_QUERY.add(q);

		// The two sequences come last because no table or constraint here refers to them.
		q = "CREATE SEQUENCE SEQ_RAWINDEX                                                 ";
		SCHEMA_QUERY.add(q);

		q = "CREATE SEQUENCE SEQ_RAWINDEX_CODE                                            ";
		SCHEMA_QUERY.add(q);
}
}
