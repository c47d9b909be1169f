/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.agent.runner;

import java.util.Map;

public abstract class BuildServiceAdapter extends CommandLineBuildService {
    public Map<String, String> getRunnerParameters() {
        return getRunnerContext().getRunnerParameters();
    }
}
