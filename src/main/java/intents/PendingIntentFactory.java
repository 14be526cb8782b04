package intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pending intents of push notifications. Each gets its own request code, so the extras of one
 * notification's intents never replace another's.
 */
public final class PendingIntentFactory {
    /**
     * Seeded from the low 16 bits of the clock, so it starts between 0 and 65535. Each call takes
     * the next value, so no two intents made in one process share a request code until the int
     * wraps.
     */
    private static final AtomicInteger requestCodes = new AtomicInteger((int) (System.currentTimeMillis() & 0xffff));

    private PendingIntentFactory() {
    }

    /**
     * FLAG_UPDATE_CURRENT puts the new extras into a matching pending intent with the same request
     * code. FLAG_IMMUTABLE exists only from API 23 (M), so older versions get the update flag
     * alone.
     */
    private static int defaultFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public static PendingIntent getBroadcast(Context context, Intent intent) {
        return getBroadcastWithFlags(context, intent, defaultFlags());
    }

    /**
     * The caller's flags are used as given; immutability is not added here.
     */
    public static PendingIntent getBroadcastWithFlags(Context context, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCodes.incrementAndGet(), intent, flags);
    }

    public static PendingIntent getActivity(Context context, Intent intent) {
        return PendingIntent.getActivity(context, requestCodes.incrementAndGet(), intent, defaultFlags());
    }

    public static Intent createViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The app's launcher intent, or null when the app has no launcher activity.
     */
    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
