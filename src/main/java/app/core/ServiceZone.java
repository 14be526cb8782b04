package app.core;

/**
 * Service zone as the push analytics endpoints tell their hosts apart.
 */
public enum ServiceZone {
    DEFAULT, FIRST_ZONE, SECOND_ZONE;

    /**
     * The zone of the given name, or DEFAULT for null or a name that has no zone of its own.
     */
    public static ServiceZone fromName(String name) {
        for (ServiceZone zone : values()) {
            if (zone.name().equalsIgnoreCase(name)) {
                return zone;
            }
        }
        return DEFAULT;
    }
}
