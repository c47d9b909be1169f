package com.galmevex.sql.sqlci.server;

import java.util.HashSet;
import java.util.Map;

import jetbrains.buildServer.serverSide.BuildServerAdapter;
import jetbrains.buildServer.serverSide.BuildServerListener;
import jetbrains.buildServer.serverSide.SBuildRunnerDescriptor;
import jetbrains.buildServer.serverSide.SBuildType;
import jetbrains.buildServer.serverSide.SimpleParameter;
import jetbrains.buildServer.util.EventDispatcher;

/**
 * Tags each queued build configuration with the databases its Sync steps target, for
 * RunnerStartBuildPrecondition to check.
 */
public class RunnerBuildServerAdapter extends BuildServerAdapter {

    public RunnerBuildServerAdapter(EventDispatcher<BuildServerListener> eventDispatcher) {
        eventDispatcher.addListener(this);
    }

    @Override
    public void buildTypeAddedToQueue(SBuildType buildType) {
        super.buildTypeAddedToQueue(buildType);

        // Collect the server/database pairs targeted by sync steps
        HashSet<String> sqlServerDatabases = new HashSet<String>();
        for (SBuildRunnerDescriptor buildRunnerDescriptor : buildType.getResolvedSettings().getBuildRunners()) {
            if ("{47497b2b-4c0f-4117-8da7-f745d6cf2f14}".equals(buildRunnerDescriptor.getType())) {
                Map<String, String> parameters = buildRunnerDescriptor.getParameters();
                // The set drops duplicates. For example, server "sql01" and database "Orders" give
                // "sql01 Orders". A missing parameter formats as "null".
                sqlServerDatabases.add(String.format("%s %s", parameters.get("common.galmeVex.targetServer"), parameters.get("galmeVex.targetDatabase")));
            }
        }
        // Replace any previous exclusive-use parameters with the current set
        for (String paramName : buildType.getConfigParameters().keySet()) {
            if (paramName.startsWith("Requires Exclusive Use Of")) {
                buildType.removeConfigParameter(paramName);
            }
        }
        int number = 0;
        for (String sqlServerDatabase : sqlServerDatabases) {
            // Numbers follow set iteration order, giving "Requires Exclusive Use Of 1", "Requires
            // Exclusive Use Of 2" and so on. Only the values are compared later.
            buildType.addConfigParameter(new SimpleParameter(String.format("%s %d", "Requires Exclusive Use Of", ++number), sqlServerDatabase));
        }
    }
}
