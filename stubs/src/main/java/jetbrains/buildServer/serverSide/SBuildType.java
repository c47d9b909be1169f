/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A build configuration: its build steps and config parameters. No %...% references are resolved here. */
public class SBuildType implements ResolvedSettings {
    private final List<SBuildRunnerDescriptor> buildRunners = new ArrayList<SBuildRunnerDescriptor>();
    private final Map<String, String> configParameters = new HashMap<String, String>();

    public void addBuildRunner(SBuildRunnerDescriptor buildRunner) {
        buildRunners.add(buildRunner);
    }

    public List<SBuildRunnerDescriptor> getBuildRunners() {
        return buildRunners;
    }

    public ResolvedSettings getResolvedSettings() {
        return this;
    }

    /** A copy, so that a caller may remove parameters while it loops over it. */
    public Map<String, String> getConfigParameters() {
        return new HashMap<String, String>(configParameters);
    }

    public void addConfigParameter(SimpleParameter parameter) {
        configParameters.put(parameter.getName(), parameter.getValue());
    }

    public void removeConfigParameter(String name) {
        configParameters.remove(name);
    }
}
