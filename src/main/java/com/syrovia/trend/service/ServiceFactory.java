/*
 * Supplies the managers and raw data index; ServiceProvider calls init once before handing it out.
 */
package com.syrovia.trend.service;

public interface ServiceFactory {
	public void init();
	public AbstractRawDataIndex getRawDataIndex();
	public AbstractSearchManager getSearchManager();
	public AbstractCommandManager getCommandManager();
	public AbstractAnalysisManager getAnalysisManager();
}
