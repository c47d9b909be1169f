/*
 * Holds a queued build back while another build uses one of the same databases. canStart gathers
 * the exclusive-use values of running builds and of builds already picked to start. It then checks
 * the queued build's own prefixed parameters against that set.
 */
package com.galmevex.sql.sqlci.server;

import java.util.HashSet;
import java.util.Map;

import jetbrains.buildServer.BuildAgent;
import jetbrains.buildServer.serverSide.buildDistribution.BuildDistributorInput;
import jetbrains.buildServer.serverSide.buildDistribution.BuildPromotionInfo;
import jetbrains.buildServer.serverSide.buildDistribution.QueuedBuildInfo;
import jetbrains.buildServer.serverSide.buildDistribution.RunningBuildInfo;
import jetbrains.buildServer.serverSide.buildDistribution.SimpleWaitReason;
import jetbrains.buildServer.serverSide.buildDistribution.StartBuildPrecondition;
import jetbrains.buildServer.serverSide.buildDistribution.WaitReason;

import org.jetbrains.annotations.NotNull;

public class RunnerStartBuildPrecondition implements StartBuildPrecondition {

    /**
     * Returns null to let the build start, or a wait reason naming the first clashing value; for
     * example, a running build holding "srv1 db1" makes a queued build with that value wait with
     * "Waiting for srv1 db1".
     */
    @Override
    public WaitReason canStart(@NotNull QueuedBuildInfo queuedBuild, @NotNull Map<QueuedBuildInfo, BuildAgent> canBeStarted, @NotNull BuildDistributorInput buildDistributorInput, boolean emulationMode) {
        // Databases held by running builds or builds about to start
        HashSet<String> currentlyInUse = new HashSet<String>();
        for (RunningBuildInfo runningBuildInfo : buildDistributorInput.getRunningBuilds()) {
            AddToHashSet(currentlyInUse, runningBuildInfo.getBuildPromotionInfo());
        }
        // Builds already granted an agent in this pass count as in use, so two queued builds for
        // one database are not started together.
        for (QueuedBuildInfo queuedBuildInfo : canBeStarted.keySet()) {
            AddToHashSet(currentlyInUse, queuedBuildInfo.getBuildPromotionInfo());
        }
        for (Map.Entry<String, String> entry : queuedBuild.getBuildPromotionInfo().getParameters().entrySet()) {
            if (entry.getKey().startsWith(ServerConstants.CONFIG_PARAMETER_PREFIX)) {
                if (currentlyInUse.contains(entry.getValue())) {
                    return new SimpleWaitReason(String.format("Waiting for %s", entry.getValue()));
                }
            }
        }
        return null;
    }

    /**
     * Adds every parameter value whose name starts with the prefix; names are ignored, so
     * numbering differences between builds do not matter.
     */
    private static void AddToHashSet(HashSet<String> currentlyInUse, BuildPromotionInfo buildPromotionInfo) {
        for (Map.Entry<String, String> entry : buildPromotionInfo.getParameters().entrySet()) {
            if (entry.getKey().startsWith(ServerConstants.CONFIG_PARAMETER_PREFIX)) {
                currentlyInUse.add(entry.getValue());
            }
        }
    }
}
