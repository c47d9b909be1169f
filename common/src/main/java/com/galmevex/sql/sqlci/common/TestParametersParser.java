/*
 * Creates a TestParameters from a raw settings map, with no checks of its own.
 */
package com.galmevex.sql.sqlci.common;

import java.util.Map;

public class TestParametersParser implements ParametersParser {
	public Parameters Parse(Map<String, String> parameters) {
		return new TestParameters(parameters);
	}

}
