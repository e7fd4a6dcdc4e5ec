package com.syrovia.trend.util;

import com.syrovia.util.LogUtil;

import java.io.File;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * One SessionFactory for the process, built from the Hibernate config file named by
 * STORE_SERVICE.HIBERNATE (relative to IN2_HOME unless absolute), and one Session per thread.
 */
public class HibernateUtil {

	private static SessionFactory sessionFactory = null;

	private static final ThreadLocal<Session> threadSession = new ThreadLocal<Session>();

	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			String path = IN2TrendProperties.mStoreServiceHibernate;
			if (path == null)
				throw new IllegalStateException("STORE_SERVICE.HIBERNATE is not set");
			File cfgFile = new File(path);
			if (!path.startsWith("/") && !path.contains(":"))
				cfgFile = new File(IN2TrendProperties.IN2_HOME, path);
			LogUtil.log(LogUtil.INFO, "Hibernate configure: " + cfgFile);
			sessionFactory = new Configuration().configure(cfgFile).buildSessionFactory();
		}
		return sessionFactory;
	}

	/**
	 * The session bound to this thread; opened on first use and after closeSession.
	 */
	public static Session getCurrentSession() {
		Session session = threadSession.get();
		if (session == null || !session.isOpen()) {
			session = getSessionFactory().openSession();
			threadSession.set(session);
		}
		return session;
	}

	/**
	 * Begins a transaction on this thread's session; joins the one already active, if any.
	 */
	public static void beginTransaction() {
		Session session = getCurrentSession();
		if (!session.getTransaction().isActive())
			session.beginTransaction();
	}

	public static void commitTransaction() {
		Transaction tx = getActiveTransaction();
		if (tx != null)
			tx.commit();
	}

	/**
	 * Rolls back this thread's transaction if it can be. A failure is logged, not thrown, so it
	 * does not hide the error that led here.
	 */
	public static void rollbackTransaction() {
		Session session = threadSession.get();
		if (session == null || !session.isOpen())
			return;
		rollback(session.getTransaction());
	}

	private static void rollback(Transaction tx) {
		try {
			if (tx.getStatus().canRollback())
				tx.rollback();
		} catch (RuntimeException e) {
			LogUtil.log(LogUtil.ERROR, LogUtil.getTrace(e));
		}
	}

	public static boolean isActiveTransaction() {
		return getActiveTransaction() != null;
	}

	/**
	 * Closes this thread's session and unbinds it. A transaction still active here was neither
	 * committed nor rolled back by its caller, so it is rolled back, not committed.
	 */
	public static void closeSession() {
		Session session = threadSession.get();
		threadSession.remove();
		if (session == null || !session.isOpen())
			return;
		try {
			rollback(session.getTransaction());
		} finally {
			session.close();
		}
	}

	private static Transaction getActiveTransaction() {
		Session session = threadSession.get();
		if (session == null || !session.isOpen())
			return null;
		Transaction tx = session.getTransaction();
		return tx.isActive() ? tx : null;
	}
}
