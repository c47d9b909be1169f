/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

import java.util.Map;

public abstract class RunType {
    public abstract String getType();

    public abstract String getDisplayName();

    public abstract String getDescription();

    public abstract String describeParameters(Map<String, String> parameters);

    public abstract PropertiesProcessor getRunnerPropertiesProcessor();

    public abstract String getEditRunnerParamsJspFilePath();

    public abstract String getViewRunnerParamsJspFilePath();

    public abstract Map<String, String> getDefaultRunnerProperties();
}
