/* Stand-in for TeamCity's plug-in API, written from this project's callers; TeamCity itself is not served here. */
package jetbrains.buildServer.serverSide;

public class InvalidProperty {
    private final String propertyName;
    private final String invalidReason;

    public InvalidProperty(String propertyName, String invalidReason) {
        this.propertyName = propertyName;
        this.invalidReason = invalidReason;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getInvalidReason() {
        return invalidReason;
    }
}
