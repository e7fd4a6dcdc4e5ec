/*
 * Supplies the relational-database versions of the four services. init obtains the Hibernate
 * session factory up front, before any service is used, and each getter returns a new instance on
 * every call.
 */
package com.syrovia.trend.service.rdb;

import com.syrovia.trend.service.AbstractAnalysisManager;
import com.syrovia.trend.service.AbstractCommandManager;
import com.syrovia.trend.service.AbstractRawDataIndex;
import com.syrovia.trend.service.AbstractSearchManager;
import com.syrovia.trend.service.ServiceFactory;
import com.syrovia.trend.util.HibernateUtil;

public class RdbServiceFactory implements ServiceFactory {

	@Override
	public void init() {
		HibernateUtil.getSessionFactory();
	}

	@Override
	public AbstractRawDataIndex getRawDataIndex() {
		return new RdbRawDataIndex();
	}

	@Override
	public AbstractSearchManager getSearchManager() {
		return new RdbSearchManager();
	}

	@Override
	public AbstractCommandManager getCommandManager() {
		return new RdbCommandManager();
	}

	@Override
	public AbstractAnalysisManager getAnalysisManager() {
		return new RdbAnalysisManager();
	}

}
