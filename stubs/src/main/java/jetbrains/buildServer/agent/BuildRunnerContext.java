/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.agent;

import java.io.File;
import java.util.Map;

/**
 * Holds the given values; in TeamCity this is an interface the agent implements.
 */
public class BuildRunnerContext {
    private final Map<String, String> runnerParameters;
    private final BuildParametersMap buildParameters;
    private final File workingDirectory;

    public BuildRunnerContext(Map<String, String> runnerParameters, BuildParametersMap buildParameters, File workingDirectory) {
        this.runnerParameters = runnerParameters;
        this.buildParameters = buildParameters;
        this.workingDirectory = workingDirectory;
    }

    public Map<String, String> getRunnerParameters() {
        return runnerParameters;
    }

    public BuildParametersMap getBuildParameters() {
        return buildParameters;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }
}
