/*
 * Stand-in for the logging utility of the server framework, which is not available here.
 * Prints one line a message to standard output: time, level and message.
 */
package com.syrovia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {
	public static final int DEBUG = 1;
	public static final int INFO = 2;
	public static final int STATUS = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	public static final int FATAL = 6;

	private static final String[] NAMES = { "", "DEBUG", "INFO", "STATUS", "WARN", "ERROR", "FATAL" };

	public static void log(int level, Object message) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		String name = level > 0 && level < NAMES.length ? NAMES[level] : String.valueOf(level);
		System.out.println(time + " [" + name + "] " + message);
	}

	public static String getTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
