/*
 * Stand-in for the task scheduler's task base class, which is not available here.
 * A task is set up from its XML (onCreate) and then run for a task type; it reports progress as
 * a maximum and a current count, which a monitor may read from another thread.
 */
package com.syrovia.taskscheduler;

import java.util.concurrent.atomic.AtomicInteger;

import org.jdom.Element;

public abstract class TaskRunnable {

	private final AtomicInteger progressMax = new AtomicInteger();
	private final AtomicInteger progressNow = new AtomicInteger();

	/** Reads the task's settings from the root element of its XML; false means it cannot run. */
	protected abstract boolean onCreate(Element root);

	/** Runs the task for one task type; false means it failed. */
	protected abstract boolean run(String taskType);

	public int getProgressMax() {
		return progressMax.get();
	}

	protected void setProgressMax(int max) {
		progressMax.set(max);
	}

	public int getProgressNow() {
		return progressNow.get();
	}

	protected void setProgressNow(int now) {
		progressNow.set(now);
	}

	/** Adds one to the current count and returns the new count. */
	protected int increaseProgressNow() {
		return progressNow.incrementAndGet();
	}
}
