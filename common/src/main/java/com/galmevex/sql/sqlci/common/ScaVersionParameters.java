/*
 * Holds the required-version choice for the build command. The default is the "latest" option. The
 * specific version is validated only when the "specific" option is chosen.
 */
package com.galmevex.sql.sqlci.common;

import java.util.List;
import java.util.Map;

public class ScaVersionParameters {

    public static final String PROPERTY_REQUIRED_VERSION_RADIO = "productVersion.galmeVex.requiredVersion";
    public static final String PROPERTY_REQUIRED_VERSION_USE_LATEST = "productVersion.galmeVex.useLatest";
    public static final String PROPERTY_REQUIRED_VERSION_USE_SPECIFIC = "productVersion.galmeVex.useSpecific";
    public static final String PROPERTY_SPECIFIC_VERSION = "productVersion.galmeVex.specificVersion";

    private ParameterBag parameters;

    public ScaVersionParameters(ParameterBag parameters) {
        this.parameters = parameters;
    }

    public static void addDefaults(Map<String, String> defaultParameters) {
        defaultParameters.put(PROPERTY_REQUIRED_VERSION_RADIO, PROPERTY_REQUIRED_VERSION_USE_LATEST);
    }

    public void addInvalidProperties(Map<String, String> invalidProperties) {
        if (useSpecific()) {
            parameters.requireNonNullAndNonEmpty(PROPERTY_SPECIFIC_VERSION, "You must specify a version to use", invalidProperties);
        }
    }

    /**
     * Always appends exactly one RequiredProductVersion pair. It uses the configured version when
     * the specific option is selected and "Latest" for any other radio value, including null.
     */
    public void addSqlChangeAutomationArguments(List<String> args) {
        if (useSpecific()) {
            ArgumentFormatting.addParameter(args, "RequiredProductVersion", parameters.get(PROPERTY_SPECIFIC_VERSION));
        } else {
            ArgumentFormatting.addParameter(args, "RequiredProductVersion", "Latest");
        }
    }

    /**
     * The check compares the radio's value with the specific-option constant, so an unset radio
     * reads as "latest".
     */
    public boolean useSpecific() {
        return PROPERTY_REQUIRED_VERSION_USE_SPECIFIC.equals(parameters.get(PROPERTY_REQUIRED_VERSION_RADIO));
    }
}
