/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.agent.plugins.beans;

import java.io.File;

/** The agent's descriptor of an unpacked plug-in. */
public class PluginDescriptor {
    private final File pluginRoot;

    public PluginDescriptor(File pluginRoot) {
        this.pluginRoot = pluginRoot;
    }

    public File getPluginRoot() {
        return pluginRoot;
    }
}
