package com.galmevex.sql.sqlci.server;

public interface ServerConstants {
	String RUNNER_NAME = "Galmevex SQL Change Automation";
	/**
	 * Starts the names of the exclusive-use parameters that the adapter sets and the precondition checks.
	 */
	String CONFIG_PARAMETER_PREFIX = "Requires Exclusive Use Of";
}
