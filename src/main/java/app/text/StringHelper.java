package app.text;

/**
 * Stand-in for the decoder of the push analytics host names in push.analytics.ServerHosts. Those
 * hosts are hidden on purpose and are not decoded here: unscramble hands its first input back
 * unchanged. The push server is reached through the setting read by
 * push.api.PushApiClient.getServerUrl instead.
 */
public final class StringHelper {
    private StringHelper() {
    }

    /**
     * second is never read; the result is always first, null included.
     */
    public static String unscramble(String first, String second) {
        return first;
    }
}
