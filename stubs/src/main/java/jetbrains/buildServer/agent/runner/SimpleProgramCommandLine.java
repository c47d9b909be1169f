/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.agent.runner;

import java.util.List;
import java.util.Map;

public class SimpleProgramCommandLine implements ProgramCommandLine {
    private final Map<String, String> environment;
    private final String workingDirectory;
    private final String executablePath;
    private final List<String> arguments;

    public SimpleProgramCommandLine(Map<String, String> environment, String workingDirectory, String executablePath, List<String> arguments) {
        this.environment = environment;
        this.workingDirectory = workingDirectory;
        this.executablePath = executablePath;
        this.arguments = arguments;
    }

    public String getExecutablePath() {
        return executablePath;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public List<String> getArguments() {
        return arguments;
    }

    public Map<String, String> getEnvironment() {
        return environment;
    }
}
