/*
 * Wraps the caller's property map by reference for lookups and for recording validation messages.
 */
package com.galmevex.sql.sqlci.common;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ParameterBag {

    private Map<String, String> parameters;

    public ParameterBag(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void requireNonNullAndNonEmpty(String propertyName, String reason, Map<String, String> invalidProperties) {
        // StringUtils.isEmpty treats null and "" alike, so whitespace-only values pass. A message
        // already stored for the same key is replaced.
        if (StringUtils.isEmpty(parameters.get(propertyName))) {
            invalidProperties.put(propertyName, reason);
        }
    }

    public String get(String propertyName) {
        return parameters.get(propertyName);
    }
}
