/*
 * Stand-in for the framework's settings holder, which is not available here.
 * initDorServer sets the absolute index base directory.
 */
package com.syrovia.dor.util;

public class IN2DORProperties {
	public static String m_szIndexBaseDir;
}
