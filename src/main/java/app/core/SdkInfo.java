package app.core;

import android.content.Context;

/**
 * The client libraries' process-wide state: their version, sent with every log as SdkVersion,
 * the user id, and the application context, kept by {@link #initialize} (the core "initialize" call) so that
 * libraries initialized without a context, such as the global logger, can reach it.
 */
public final class SdkInfo {
    private static final String VERSION = "2.65.0";

    private static volatile Context applicationContext;
    private static volatile String userId;

    private SdkInfo() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * The app's user id, sent with every log as UserID; null or empty clears it.
     */
    public static void setUserId(String id) {
        userId = id == null || id.isEmpty() ? null : id;
    }

    public static String getUserId() {
        return userId;
    }
}
