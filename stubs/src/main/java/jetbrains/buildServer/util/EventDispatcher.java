/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.util;

import java.util.ArrayList;
import java.util.List;

/** Keeps the listeners that the host then tells of its events. */
public class EventDispatcher<T> {
    private final List<T> listeners = new ArrayList<T>();

    public void addListener(T listener) {
        listeners.add(listener);
    }

    public List<T> getListeners() {
        return listeners;
    }
}
