/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide.buildLog;

import jetbrains.buildServer.messages.Status;

public class LogMessage {
    private final String text;
    private final Status status;
    private final BlockLogMessage parent;

    public LogMessage(String text, Status status, BlockLogMessage parent) {
        this.text = text;
        this.status = status;
        this.parent = parent;
    }

    public String getText() {
        return text;
    }

    public Status getStatus() {
        return status;
    }

    public BlockLogMessage getParent() {
        return parent;
    }
}
