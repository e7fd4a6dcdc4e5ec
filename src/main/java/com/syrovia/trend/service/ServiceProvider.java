/*
 * Builds one process-wide ServiceFactory when the class loads, using the class name from the
 * properties, and initializes it.
 */
package com.syrovia.trend.service;

import com.syrovia.trend.util.IN2TrendProperties;

public class ServiceProvider {
	
    private static ServiceFactory instance = null;
    
    static {
    	try {
			@SuppressWarnings("unchecked")
			Class<ServiceFactory> factoryClass = (Class<ServiceFactory>) Class
					.forName(IN2TrendProperties.mStoreServiceFactory);
			instance = factoryClass.newInstance();
			instance.init();
		} catch (Exception e) {
			// Any failure here aborts class initialization, so every later use of this class
			// fails.
			throw new RuntimeException(e);
		}
    }
    
    public static ServiceFactory getInstance() throws IllegalStateException {
        return instance;
    }
}
