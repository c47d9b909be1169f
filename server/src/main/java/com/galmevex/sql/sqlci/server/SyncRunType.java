/*
 * Defines the runner that updates a target database from a built package, passing its texts, type
 * id, pages, parser and defaults to SqlCiRunType.
 */
package com.galmevex.sql.sqlci.server;

import com.galmevex.sql.sqlci.common.SyncParameters;
import com.galmevex.sql.sqlci.common.SyncParametersParser;

import jetbrains.buildServer.serverSide.RunTypeRegistry;
import jetbrains.buildServer.web.openapi.PluginDescriptor;

public class SyncRunType extends SqlCiRunType {

    public SyncRunType(PluginDescriptor pluginDescriptor, RunTypeRegistry runTypeRegistry) {
        super("Updates a target database with a package built by " + ServerConstants.RUNNER_NAME + ".",
                ServerConstants.RUNNER_NAME + " Sync",
                SyncParameters.RUNNER_TYPE,
                pluginDescriptor,
                "View/ViewSyncStep.jsp",
                "Edit/EditSyncStep.jsp",
                new SyncParametersParser(),
                SyncParameters.getDefaults());
        // Registering in the constructor makes the runner available as soon as the object is
        // created; its type id is the one RunnerBuildServerAdapter looks for.
        runTypeRegistry.registerRunType(this);
    }
}
