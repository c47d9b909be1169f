/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.agent.runner;

import jetbrains.buildServer.agent.AgentBuildRunnerInfo;

public interface CommandLineBuildServiceFactory {
    CommandLineBuildService createService();

    AgentBuildRunnerInfo getBuildRunnerInfo();
}
