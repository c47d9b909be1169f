/*
 * Turns a raw property map into a Parameters implementation.
 */
package com.galmevex.sql.sqlci.common;

import java.util.Map;

public interface ParametersParser {
    Parameters Parse(Map<String, String> parameters);
}
