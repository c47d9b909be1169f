/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide.buildLog;

public interface LogMessageFilter {
    boolean acceptMessage(LogMessage message, boolean lastMessageInParent);
}
