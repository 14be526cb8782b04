package eventlog;

/**
 * Level of a push library diagnostic event.
 */
public enum EventLevel {
    /**
     * Listed from least to most severe. EventLogger maps each one to the Log priority of the same
     * name.
     */
    DEBUG, INFO, WARN, ERROR
}
