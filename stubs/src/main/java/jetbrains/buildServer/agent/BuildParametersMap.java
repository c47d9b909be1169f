/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.agent;

import java.util.Map;

public class BuildParametersMap {
    private final Map<String, String> environmentVariables;

    public BuildParametersMap(Map<String, String> environmentVariables) {
        this.environmentVariables = environmentVariables;
    }

    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }
}
