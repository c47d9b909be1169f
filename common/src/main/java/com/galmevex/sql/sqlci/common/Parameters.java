/*
 * Contract for parsed runner settings: validation, command arguments plus extra environment, and
 * display strings.
 */
package com.galmevex.sql.sqlci.common;

import java.util.List;
import java.util.Map;

public interface Parameters {
    String toString();

    Map<String, String> getInvalidProperties();

    List<String> getSQLCIargs(String defaultPackageVersion, Map<String, String> additionalEnvironment);

    String getDebugString();
}
