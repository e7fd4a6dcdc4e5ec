/*
 * Selects which scheduler operation processScheduler performs.
 */
package com.syrovia.trend.work.command;

public enum CommandType
{
	SET_RUNNING_SCHEDULER,
	BUILD_IMMEDIATE,
	STATE_SCHEDULER
}
