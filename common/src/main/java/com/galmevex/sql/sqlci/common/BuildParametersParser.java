/*
 * Parses a raw property map by wrapping it in a new BuildParameters.
 */
package com.galmevex.sql.sqlci.common;

import java.util.Map;

public class BuildParametersParser implements ParametersParser {
    public Parameters Parse(Map<String, String> parameters) {
        return new BuildParameters(parameters);
    }
}
