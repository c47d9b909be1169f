/*
 * Registers the build variant of the SQL CI runner with the agent. Each service it creates is a
 * new SqlCiRunner paired with a fresh BuildParametersParser, and its runner info reports
 * BuildParameters.RUNNER_TYPE so steps of that type map here.
 */
package com.galmevex.sql.sqlci.agent;

import com.galmevex.sql.sqlci.common.BuildParameters;
import com.galmevex.sql.sqlci.common.BuildParametersParser;

import jetbrains.buildServer.agent.AgentBuildRunnerInfo;
import jetbrains.buildServer.agent.plugins.beans.PluginDescriptor;
import jetbrains.buildServer.agent.runner.CommandLineBuildService;
import jetbrains.buildServer.agent.runner.CommandLineBuildServiceFactory;

import org.jetbrains.annotations.NotNull;

public class BuildCommandLineBuildServiceFactory implements CommandLineBuildServiceFactory {

	/**
	 * This descriptor is shared by every service this factory creates. The runner uses it to find
	 * the plugin root that holds the PowerShell script.
	 */
	private final PluginDescriptor m_PluginDescriptor;
	
	public BuildCommandLineBuildServiceFactory(PluginDescriptor pluginDescriptor) {
		m_PluginDescriptor = pluginDescriptor;
	}

	@NotNull
	public CommandLineBuildService createService() {
		return new SqlCiRunner(m_PluginDescriptor, new BuildParametersParser());
	}
	
	@NotNull
	public AgentBuildRunnerInfo getBuildRunnerInfo() {
		// Runner type ID, distinct for each runner
		return new SqlCiBuildRunnerInfo(BuildParameters.RUNNER_TYPE);
	}	
}
