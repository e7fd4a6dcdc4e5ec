/*
 * Stand-in for the task scheduler host, which is not available here.
 * Runs one task once: reads the task XML, makes the task class, calls onCreate(root) and, when
 * that succeeds, run(taskType).
 *
 * Usage: TaskRunner <task.xml> <taskType> [taskClass]
 * Without taskClass the root element's CLASS attribute names the class, e.g.
 * <TASK CLASS="com.syrovia.trend.util.schedule.TrendRawIndexTask"> ... </TASK>.
 * Exit code 0 when onCreate and run both return true, 1 otherwise, 2 for bad arguments.
 */
package com.syrovia.taskscheduler;

import com.syrovia.util.LogUtil;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TaskRunner {

	public static final String CLASS_ATTRIBUTE = "CLASS";

	private TaskRunner() {
	}

	/**
	 * Runs the task of the XML file for the task type. A null or empty className takes the root's
	 * CLASS attribute. Returns true when onCreate and run both returned true.
	 */
	public static boolean runTask(File taskXml, String taskType, String className) throws Exception {
		Document document = new SAXBuilder().build(taskXml);
		Element root = document.getRootElement();

		if (className == null || className.trim().length() == 0) {
			className = root.getAttributeValue(CLASS_ATTRIBUTE);
		}
		if (className == null || className.trim().length() == 0) {
			throw new IllegalArgumentException("no task class given and no " + CLASS_ATTRIBUTE + " attribute on the root of " + taskXml);
		}

		Class<?> taskClass = Class.forName(className.trim());
		if (!TaskRunnable.class.isAssignableFrom(taskClass)) {
			throw new IllegalArgumentException(className + " is not a " + TaskRunnable.class.getName());
		}
		TaskRunnable task = (TaskRunnable) taskClass.getDeclaredConstructor().newInstance();

		LogUtil.log(LogUtil.INFO, "[TaskRunner] " + className + " onCreate (" + taskXml + ")");
		if (!task.onCreate(root)) {
			LogUtil.log(LogUtil.ERROR, "[TaskRunner] " + className + " onCreate failed");
			return false;
		}
		LogUtil.log(LogUtil.INFO, "[TaskRunner] " + className + " run " + taskType);
		boolean result = task.run(taskType);
		LogUtil.log(LogUtil.INFO, "[TaskRunner] " + className + " done: " + result + " (" + task.getProgressNow() + "/" + task.getProgressMax() + ")");
		return result;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: TaskRunner <task.xml> <taskType> [taskClass]");
			System.exit(2);
		}
		boolean ok = runTask(new File(args[0]), args[1], args.length > 2 ? args[2] : null);
		System.exit(ok ? 0 : 1);
	}
}
