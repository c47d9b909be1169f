/*
 * Creates a SyncParameters from a raw settings map, with no checks of its own.
 */
package com.galmevex.sql.sqlci.common;

import java.util.Map;

public class SyncParametersParser implements ParametersParser {

	public Parameters Parse(Map<String, String> parameters) {
		return new SyncParameters(parameters);
	}

}
