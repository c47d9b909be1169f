/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

import java.util.List;

public interface ResolvedSettings {
    List<SBuildRunnerDescriptor> getBuildRunners();
}
