package app.core;

import android.content.Context;
import android.content.Intent;

import core.LocalBroadcaster;

/**
 * The client libraries' process-wide state: their version, sent with every log as SdkVersion,
 * the user id (a change is announced with the local broadcast "com.cynovio.core.USER_ID_CHANGED", on which
 * the push library re-registers its token), and the application context, kept by {@link #initialize} (the core "initialize" call) so that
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
        Context context = applicationContext;
        if (context != null) {
            LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("com.cynovio.core.USER_ID_CHANGED"));
        }
    }

    public static String getUserId() {
        return userId;
    }
}
