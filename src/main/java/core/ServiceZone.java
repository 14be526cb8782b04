package core;

/**
 * Service zone of the client libraries' servers (PushConfig keeps it as its log level).
 */
public enum ServiceZone {
    DEFAULT, REAL, ALPHA, BETA;

    /**
     * The zone of the given name, or DEFAULT for null or an unknown name.
     */
    public static ServiceZone fromName(String name) {
        for (ServiceZone zone : values()) {
            // Case is ignored, so "alpha" gives ALPHA. equalsIgnoreCase(null) is false, so null
            // ends at DEFAULT.
            if (zone.name().equalsIgnoreCase(name)) {
                return zone;
            }
        }
        return DEFAULT;
    }
}
