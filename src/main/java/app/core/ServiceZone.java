package app.core;

/**
 * The service zone a client library talks to; it picks the server hosts.
 */
public enum ServiceZone {
    PRIMARY,
    ALT,
    SECONDARY,
    // The push analytics endpoints tell their hosts apart by these; any other name uses the
    // default host.
    DEFAULT,
    FIRST_ZONE,
    SECOND_ZONE;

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

    /**
     * The zone of the given name, or DEFAULT for null or an unknown name.
     */
    public static ServiceZone fromName(String name) {
        return parse(name, DEFAULT);
    }
}
