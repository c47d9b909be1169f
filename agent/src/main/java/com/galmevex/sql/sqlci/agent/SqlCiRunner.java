/*
 * Turns a runner step into a PowerShell command line. The injected parser reads the step's runner
 * parameters, and the resulting Parameters supply the script arguments and any extra environment.
 * PowerShell flags and the script path are then prepended. The parser alone decides which variant
 * runs, so every factory here reuses this class.
 */
package com.galmevex.sql.sqlci.agent;

import com.galmevex.sql.sqlci.common.Parameters;
import com.galmevex.sql.sqlci.common.ParametersParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jetbrains.buildServer.RunBuildException;
import jetbrains.buildServer.agent.plugins.beans.PluginDescriptor;
import jetbrains.buildServer.agent.runner.BuildServiceAdapter;
import jetbrains.buildServer.agent.runner.ProgramCommandLine;
import jetbrains.buildServer.agent.runner.SimpleProgramCommandLine;

import org.jetbrains.annotations.NotNull;

public class SqlCiRunner extends BuildServiceAdapter {
	
	private ParametersParser parser;
	private final PluginDescriptor pluginDescriptor;
	
	public SqlCiRunner(PluginDescriptor pluginDescriptor, ParametersParser parser) {
		this.pluginDescriptor = pluginDescriptor;
		this.parser = parser;
	}

	@NotNull
	public ProgramCommandLine createProgramCommandlineWithOurEnvironmentVariable(@NotNull String file,
		 @NotNull List<String> args,
		 Map<String, String> additionalEnvironment) {
		// The build's environment is copied first, so the entries merged next override any
		// variable with the same key. A null additionalEnvironment would make putAll throw.
		Map<String, String> environment = new HashMap<String, String>(getRunnerContext().getBuildParameters().getEnvironmentVariables());
		environment.putAll(additionalEnvironment);
		return new SimpleProgramCommandLine(environment, 
				getRunnerContext().getWorkingDirectory().getPath(),
				file, args);
	}
	
	@NotNull
	public ProgramCommandLine makeProgramCommandLine() throws RunBuildException {
		String pluginDirectory = pluginDescriptor.getPluginRoot().getAbsolutePath();
		String runnerPath = pluginDirectory + File.separator + "SqlChangeAutomationRunner.ps1";	
		String file = getPowerShellExeLocation();
		Map<String, String> additionalEnvironment = new HashMap<String, String>();

		Parameters sqlCiParams = parser.Parse(getRunnerParameters());	
		
		// The map goes in empty, and whatever getSQLCIargs adds to it is layered over the build
		// environment later. The returned list must be mutable because flags are inserted at fixed
		// indexes.
		List<String> sqlCiArgs = sqlCiParams.getSQLCIargs(getBuild().getBuildNumber(), additionalEnvironment);
		// Add Powershell args using the proper order
		sqlCiArgs.add(0, "-NonInteractive");
		sqlCiArgs.add(1, "-ExecutionPolicy");
		sqlCiArgs.add(2, "Bypass");
		sqlCiArgs.add(3, "-File");
		// The path is quoted so that a plugin root containing spaces stays a single argument. With
		// script args [a, b], the result is -NonInteractive -ExecutionPolicy Bypass -File
		// "<root>\SqlChangeAutomationRunner.ps1" a b.
		sqlCiArgs.add(4, "\"" + runnerPath + "\"");	
		
		String debugString = sqlCiParams.getDebugString();
		// Only add debug string if it is not empty
		if (!debugString.isEmpty())
			sqlCiArgs.add(5, "DebugString" + debugString + "EndDebugString");
		
		return createProgramCommandlineWithOurEnvironmentVariable(file, sqlCiArgs, additionalEnvironment);
	}
	
	private String getPowerShellExeLocation() {
		// PS_HOME is used as the full path of the executable itself, not as a folder.
		String psHome = System.getenv("PS_HOME");
		if (psHome == null) {
			// fall back to the default Windows PowerShell location
			psHome = "C:\\Windows\\System32\\WindowsPowerShell\\v1.0\\powershell.exe";
		}
		return psHome;
	}
}
