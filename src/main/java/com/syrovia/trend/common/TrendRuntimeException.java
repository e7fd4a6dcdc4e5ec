/*
 * Unchecked exception for trend errors, built either from a message or around a cause.
 */
package com.syrovia.trend.common;

public class TrendRuntimeException extends RuntimeException {
	
private static final long serialVersionUID = 6270247253204346243L;

    public TrendRuntimeException(String msg) {
        super(msg);
    }

    public TrendRuntimeException(Throwable ex) {
        super(ex);
    }
}
