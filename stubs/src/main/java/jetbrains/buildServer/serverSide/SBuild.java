/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

import jetbrains.buildServer.messages.Status;
import jetbrains.buildServer.serverSide.buildLog.BuildLog;

/** A finished build: its configuration, status and log. */
public class SBuild {
    private final SBuildType buildType;
    private final Status buildStatus;
    private final BuildLog buildLog;

    public SBuild(SBuildType buildType, Status buildStatus, BuildLog buildLog) {
        this.buildType = buildType;
        this.buildStatus = buildStatus;
        this.buildLog = buildLog;
    }

    public SBuildType getBuildType() {
        return buildType;
    }

    public Status getBuildStatus() {
        return buildStatus;
    }

    public BuildLog getBuildLog() {
        return buildLog;
    }
}
