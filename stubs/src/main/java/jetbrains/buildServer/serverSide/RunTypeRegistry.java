/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

import java.util.HashMap;
import java.util.Map;

/** Keeps the run types registered with it, by type id. */
public class RunTypeRegistry {
    private final Map<String, RunType> runTypes = new HashMap<String, RunType>();

    public void registerRunType(RunType runType) {
        runTypes.put(runType.getType(), runType);
    }

    public RunType findRunType(String type) {
        return runTypes.get(type);
    }
}
