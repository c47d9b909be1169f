/*
 * Keeps a build type's exclusive-use config parameters in step with its sync steps each time it is
 * queued. The listener registers with the event dispatcher on construction. On queueing it gathers
 * each sync step's target server and database, clears old parameters under the shared prefix, and
 * writes one numbered parameter per distinct target for RunnerStartBuildPrecondition to read.
 */
package com.galmevex.sql.sqlci.server;

import com.galmevex.sql.sqlci.common.CommonParameters;
import com.galmevex.sql.sqlci.common.SyncParameters;

import java.util.HashSet;
import java.util.Map;

import jetbrains.buildServer.serverSide.BuildServerAdapter;
import jetbrains.buildServer.serverSide.BuildServerListener;
import jetbrains.buildServer.serverSide.SBuildRunnerDescriptor;
import jetbrains.buildServer.serverSide.SBuildType;
import jetbrains.buildServer.serverSide.SimpleParameter;
import jetbrains.buildServer.util.EventDispatcher;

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
            if (SyncParameters.RUNNER_TYPE.equals(buildRunnerDescriptor.getType())) {
                Map<String, String> parameters = buildRunnerDescriptor.getParameters();
                // The set drops duplicates: two sync steps on "srv1" and "db1" give one entry
                // "srv1 db1". A missing parameter is formatted as the text null.
                sqlServerDatabases.add(String.format("%s %s", parameters.get(CommonParameters.PROPERTY_TARGET_SERVER), parameters.get(SyncParameters.PROPERTY_TARGET_DATABASE_TO_UPDATE)));
            }
        }
        // Replace any previous exclusive-use parameters with the current set
        for (String paramName : buildType.getConfigParameters().keySet()) {
            if (paramName.startsWith(ServerConstants.CONFIG_PARAMETER_PREFIX)) {
                buildType.removeConfigParameter(paramName);
            }
        }
        // HashSet order is unspecified, so the numbers may change between queueings; only the
        // values are compared by the precondition.
        int number = 0;
        for (String sqlServerDatabase : sqlServerDatabases) {
            buildType.addConfigParameter(new SimpleParameter(String.format("%s %d", ServerConstants.CONFIG_PARAMETER_PREFIX, ++number), sqlServerDatabase));
        }
    }
}
