/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide.buildDistribution;

public class SimpleWaitReason implements WaitReason {
    private final String description;

    public SimpleWaitReason(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
