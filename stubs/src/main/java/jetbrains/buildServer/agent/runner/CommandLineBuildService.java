/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.agent.runner;

import jetbrains.buildServer.RunBuildException;
import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.BuildRunnerContext;

/** A build step's process; the host initialises it with the build and the step before asking for the command line. */
public abstract class CommandLineBuildService {
    private AgentRunningBuild build;
    private BuildRunnerContext runnerContext;

    public void initialize(AgentRunningBuild build, BuildRunnerContext runnerContext) {
        this.build = build;
        this.runnerContext = runnerContext;
    }

    public AgentRunningBuild getBuild() {
        return build;
    }

    public BuildRunnerContext getRunnerContext() {
        return runnerContext;
    }

    public abstract ProgramCommandLine makeProgramCommandLine() throws RunBuildException;
}
