/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

import java.util.Collection;
import java.util.Map;

public interface PropertiesProcessor {
    Collection<InvalidProperty> process(Map<String, String> properties);
}
