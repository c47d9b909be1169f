/*
 * Defines the database build runner: the constructor hands its description, display name, type id,
 * view and edit pages, parameter parser and defaults to SqlCiRunType, then registers itself.
 */
package com.galmevex.sql.sqlci.server;

import com.galmevex.sql.sqlci.common.BuildParameters;
import com.galmevex.sql.sqlci.common.BuildParametersParser;

import jetbrains.buildServer.serverSide.RunTypeRegistry;
import jetbrains.buildServer.web.openapi.PluginDescriptor;

public class BuildRunType extends SqlCiRunType {

    public BuildRunType(PluginDescriptor pluginDescriptor, RunTypeRegistry runTypeRegistry) {
        super("Build databases using " + ServerConstants.RUNNER_NAME + ".",
                ServerConstants.RUNNER_NAME + " Build",
                BuildParameters.RUNNER_TYPE,
                pluginDescriptor,
                "View/ViewBuildStep.jsp",
                "Edit/EditBuildStep.jsp",
                new BuildParametersParser(),
                BuildParameters.getDefaults());
        // Registering here, after super has set every field, makes the runner available as soon as
        // the object is created.
        runTypeRegistry.registerRunType(this);
    }
}
