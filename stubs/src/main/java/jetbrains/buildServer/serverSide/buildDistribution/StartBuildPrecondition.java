/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide.buildDistribution;

import java.util.Map;

import jetbrains.buildServer.BuildAgent;

/** Asked by the host, for each queued build, whether it may start now; null means it may. */
public interface StartBuildPrecondition {
    WaitReason canStart(QueuedBuildInfo queuedBuild, Map<QueuedBuildInfo, BuildAgent> canBeStarted, BuildDistributorInput buildDistributorInput, boolean emulationMode);
}
