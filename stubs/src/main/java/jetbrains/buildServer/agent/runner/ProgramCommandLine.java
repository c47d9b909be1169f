/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.agent.runner;

import java.util.List;
import java.util.Map;

public interface ProgramCommandLine {
    String getExecutablePath();

    String getWorkingDirectory();

    List<String> getArguments();

    Map<String, String> getEnvironment();
}
