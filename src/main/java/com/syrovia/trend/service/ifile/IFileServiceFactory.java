/*
 * Supplies the IFile backend's raw-data indexer, search manager, command manager and analysis
 * manager through ServiceFactory. Because init does nothing, the getters need no prior setup, and
 * each getter builds a new object on every call, so callers never get a shared instance from this
 * factory.
 */
package com.syrovia.trend.service.ifile;

import com.syrovia.trend.service.AbstractAnalysisManager;
import com.syrovia.trend.service.AbstractCommandManager;
import com.syrovia.trend.service.AbstractRawDataIndex;
import com.syrovia.trend.service.AbstractSearchManager;
import com.syrovia.trend.service.ServiceFactory;

public class IFileServiceFactory implements ServiceFactory {

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#init()
     */
    @Override
    public void init() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#getRawDataIndex()
     */
    @Override
    public AbstractRawDataIndex getRawDataIndex() {
        return new IFileRawDataIndex();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#getSearchManager()
     */
    @Override
    public AbstractSearchManager getSearchManager() {
        // IFileSearchManager borrows and releases a Lucene searcher on each getTerms call, so a
        // new instance per request holds no open searcher.
        return new IFileSearchManager();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#getCommandManager()
     */
    @Override
    public AbstractCommandManager getCommandManager() {
        return new IFileCommandManager();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrovia.trend.service.ServiceFactory#getAnalysisManager()
     */
    @Override
    public AbstractAnalysisManager getAnalysisManager() {
        return new IFileAnalysisManager();
    }

}
