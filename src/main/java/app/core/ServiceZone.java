package app.core;

/**
 * The service zone a client library talks to; it picks the server hosts.
 */
public enum ServiceZone {
    PRIMARY,
    ALT,
    SECONDARY;

    /**
     * Parses a zone name, ignoring case; an empty or unknown name gives the default.
     */
    public static ServiceZone parse(String name, ServiceZone defaultZone) {
        if (name != null) {
            for (ServiceZone zone : values()) {
                if (zone.name().equalsIgnoreCase(name.trim())) {
                    return zone;
                }
            }
        }
        return defaultZone;
    }
}
