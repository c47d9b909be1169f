package com.galmevex.sql.sqlci.server;

public interface ServerConstants {
	String RUNNER_NAME = "Galmevex SQL Change Automation";
	/**
	 * Must equal the literal prefix checked by the adapter and the precondition.
	 */
	String CONFIG_PARAMETER_PREFIX = "Requires Exclusive Use Of";
}
