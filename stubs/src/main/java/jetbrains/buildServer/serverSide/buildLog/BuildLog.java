/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide.buildLog;

import java.util.ArrayList;
import java.util.List;

/** Keeps a build's log messages in order. */
public class BuildLog {
    private final List<LogMessage> messages = new ArrayList<LogMessage>();

    public void addMessage(LogMessage message) {
        messages.add(message);
    }

    public List<LogMessage> getFilteredMessages(LogMessageFilter filter) {
        List<LogMessage> result = new ArrayList<LogMessage>();
        for (int i = 0; i < messages.size(); i++) {
            LogMessage message = messages.get(i);
            boolean lastInParent = true;
            for (LogMessage later : messages.subList(i + 1, messages.size())) {
                lastInParent &= later.getParent() != message.getParent();
            }
            if (filter.acceptMessage(message, lastInParent)) {
                result.add(message);
            }
        }
        return result;
    }
}
