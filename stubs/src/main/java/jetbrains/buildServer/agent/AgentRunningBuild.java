/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.agent;

public class AgentRunningBuild {
    private final String buildNumber;

    public AgentRunningBuild(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getBuildNumber() {
        return buildNumber;
    }
}
