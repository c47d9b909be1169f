/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.web.openapi;

/** The server's descriptor of a plug-in; its resources are served under /plugins/NAME/. */
public class PluginDescriptor {
    private final String pluginName;

    public PluginDescriptor(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginResourcesPath(String relativePath) {
        return "/plugins/" + pluginName + "/" + relativePath;
    }
}
