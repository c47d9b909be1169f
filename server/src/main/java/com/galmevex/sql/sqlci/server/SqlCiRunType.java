/*
 * Supplies the shared runner definition used by the build, sync and test run types. Each subclass
 * passes fixed texts, a type id, JSP names, a parser and defaults into the constructor, and the
 * RunType getters return those values. The parser serves both for the text that describes a step's
 * settings and for validating them, so both follow the same parsing rules.
 */
package com.galmevex.sql.sqlci.server;

import com.galmevex.sql.sqlci.common.ParametersParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import jetbrains.buildServer.serverSide.InvalidProperty;
import jetbrains.buildServer.serverSide.PropertiesProcessor;
import jetbrains.buildServer.serverSide.RunType;
import jetbrains.buildServer.web.openapi.PluginDescriptor;

import org.jetbrains.annotations.NotNull;

public abstract class SqlCiRunType extends RunType {

    private final String description;
    private final String runnerName;
    private final String runnerType;
    private final PluginDescriptor pluginDescriptor;
    private final String viewJspName;
    private final String editJspName;
    private final Map<String, String> defaults;
    private ParametersParser parametersParser;

    public SqlCiRunType(String description, String runnerName, String runnerType, PluginDescriptor pluginDescriptor, String viewJspName, String editJspName, ParametersParser parametersParser, Map<String, String> defaults) {
        this.description = description;
        this.runnerName = runnerName;
        this.runnerType = runnerType;
        this.pluginDescriptor = pluginDescriptor;
        this.viewJspName = viewJspName;
        this.editJspName = editJspName;
        this.parametersParser = parametersParser;
        this.defaults = defaults;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public String getDisplayName() {
        return runnerName;
    }

    @NotNull
    public String getType() {
        // The type id is also matched as a literal in NotLicensedTextStatusBuilder.
        return runnerType;
    }

    @NotNull
    public String describeParameters(@NotNull Map<String, String> parameters) {
        // The description is the string form of whatever the parser returns for these parameters.
        return parametersParser.Parse(parameters).toString();
    }

    @NotNull
    public String getViewRunnerParamsJspFilePath() {
        return getFullPath(viewJspName);
    }

    @NotNull
    public String getEditRunnerParamsJspFilePath() {
        return getFullPath(editJspName);
    }

    /**
     * Resolves a JSP name against the plugin's resource path, so subclasses give only names such
     * as "View/ViewBuildStep.jsp".
     */
    private String getFullPath(@NotNull String relativePath) {
        return pluginDescriptor.getPluginResourcesPath(relativePath);
    }

    @NotNull
    public PropertiesProcessor getRunnerPropertiesProcessor() {
        return new PropertiesProcessor() {
            public Collection<InvalidProperty> process(Map<String, String> properties) {
                // Each entry of the invalid map becomes an InvalidProperty keyed by property name,
                // with the entry value as its message; an empty map yields an empty collection, so
                // no property is reported invalid.
                Map<String, String> invalidProperties = parametersParser.Parse(properties).getInvalidProperties();
                Collection<InvalidProperty> result = new ArrayList<InvalidProperty>();
                for (Map.Entry<String, String> invalidProperty : invalidProperties.entrySet()) {
                    result.add(new InvalidProperty(invalidProperty.getKey(), invalidProperty.getValue()));
                }
                return result;
            }
        };
    }

    @NotNull
    public Map<String, String> getDefaultRunnerProperties() {
        // Returns the map passed in by the subclass, the same instance on every call.
        return defaults;
    }
}
