package app.core;

/**
 * The service zone a client library talks to; it picks the server hosts. The logger names the
 * zones PRIMARY, ALT and SECONDARY; the push analytics names DEFAULT, FIRST_ZONE and SECOND_ZONE
 * are the same three zones, in the same order.
 */
public enum ServiceZone {
    PRIMARY,
    ALT,
    SECONDARY;

    public static final ServiceZone DEFAULT = PRIMARY;
    public static final ServiceZone FIRST_ZONE = ALT;
    public static final ServiceZone SECOND_ZONE = SECONDARY;

    /**
     * Parses a zone name or alias, ignoring case; an empty or unknown name gives the default.
     */
    public static ServiceZone parse(String name, ServiceZone defaultZone) {
        if (name != null) {
            // Trimmed and upper-cased with Locale.US, so " alt " and "Alt" both give ALT.
            String key = name.trim().toUpperCase(java.util.Locale.US);
            for (ServiceZone zone : values()) {
                if (zone.name().equals(key)) {
                    return zone;
                }
            }
            // Aliases are tried after the real names; e.g. "first_zone" gives ALT.
            switch (key) {
                case "DEFAULT":
                    return DEFAULT;
                case "FIRST_ZONE":
                    return FIRST_ZONE;
                case "SECOND_ZONE":
                    return SECOND_ZONE;
                default:
                    break;
            }
        }
        // Null, blank or unknown names give defaultZone, which is null if the caller passed null.
        return defaultZone;
    }

    /**
     * The zone of the given name or alias, or DEFAULT for null or an unknown name.
     */
    public static ServiceZone fromName(String name) {
        return parse(name, DEFAULT);
    }
}
