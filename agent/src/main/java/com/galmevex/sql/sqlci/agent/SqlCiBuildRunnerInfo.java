/*
 * Tells the agent which runner type it handles, using the type ID fixed at construction, and
 * accepts every agent configuration.
 */
package com.galmevex.sql.sqlci.agent;

import jetbrains.buildServer.agent.AgentBuildRunnerInfo;
import jetbrains.buildServer.agent.BuildAgentConfiguration;

import org.jetbrains.annotations.NotNull;

class SqlCiBuildRunnerInfo implements AgentBuildRunnerInfo {

	private final String runnerType;

	public SqlCiBuildRunnerInfo(String runnerType) {
        this.runnerType = runnerType;
    }

    @NotNull
    public String getType() {
        return runnerType;
    }

    public boolean canRun(@NotNull BuildAgentConfiguration agentConfiguration) {
       
    	return true;
    }
}
