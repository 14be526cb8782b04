package listener;

/**
 * Marker for what AuthModule keeps in its listener set; the ones that also implement
 * ForegroundListener hear about every change of the auth token.
 */
public interface AuthListener {
}
