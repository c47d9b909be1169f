/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

public class TextStatusBuilderUtil {
    /** Puts the new text in place of the whole status line. */
    public static void replace(StringBuilder statusLine, String text) {
        statusLine.setLength(0);
        statusLine.append(text);
    }
}
