package core;

import android.content.Context;
import android.content.Intent;

/**
 * State shared by the client libraries: the user id, whose change is announced with the local
 * broadcast "com.cynovio.core.USER_ID_CHANGED" (the push library re-registers its token on it).
 */
public final class SdkInfo {
    private static Context context;
    private static volatile String userId;

    private SdkInfo() {
    }

    public static synchronized void initialize(Context ctx) {
        Context appContext = ctx.getApplicationContext();
        context = appContext != null ? appContext : ctx;
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String newUserId) {
        userId = newUserId;
        Context ctx;
        synchronized (SdkInfo.class) {
            ctx = context;
        }
        if (ctx != null) {
            LocalBroadcaster.getInstance(ctx).sendBroadcast(new Intent("com.cynovio.core.USER_ID_CHANGED"));
        }
    }
}
