/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide.buildDistribution;

public interface WaitReason {
    String getDescription();
}
