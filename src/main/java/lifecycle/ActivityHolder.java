package lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the game's activity for the client libraries without keeping it alive.
 */
public final class ActivityHolder {
    /**
     * Starts empty, so getActivity returns null until setActivity runs, and again once the
     * activity is collected.
     */
    private static volatile WeakReference<Activity> activity = new WeakReference<>(null);

    private ActivityHolder() {
    }

    public static void setActivity(Activity value) {
        // Passing null clears the holder.
        activity = new WeakReference<>(value);
    }

    public static Activity getActivity() {
        return activity.get();
    }
}
