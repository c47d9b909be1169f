/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

import java.util.Map;

/** One build step of a build configuration: its run type id and settings. */
public class SBuildRunnerDescriptor {
    private final String type;
    private final Map<String, String> parameters;

    public SBuildRunnerDescriptor(String type, Map<String, String> parameters) {
        this.type = type;
        this.parameters = parameters;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
