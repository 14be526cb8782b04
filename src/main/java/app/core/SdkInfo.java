package app.core;

/**
 * Version of the client libraries, sent with every log as SdkVersion.
 */
public final class SdkInfo {
    private static final String VERSION = "2.65.0";

    private SdkInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
