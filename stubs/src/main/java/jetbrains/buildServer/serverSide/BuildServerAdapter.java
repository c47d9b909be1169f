/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

/** A listener that ignores every event until a subclass overrides it. */
public class BuildServerAdapter implements BuildServerListener {
    public void buildTypeAddedToQueue(SBuildType buildType) {
    }
}
