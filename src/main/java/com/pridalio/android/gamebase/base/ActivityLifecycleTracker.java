/*
 * Counts the application's started activities to detect moves between foreground and background,
 * and passes every activity lifecycle event on to callbacks added through registerCallbacks. All
 * state is static and shared by the process. register() hooks one platform callback into the
 * Application. For each event, that callback first forwards it to the registered
 * LifecycleCallbacks in insertion order. Then, for start and stop only, it updates the counter and
 * may notify the single ForegroundListener. The counter changes only after register() has run, so
 * the query methods report background until then.
 */
package com.pridalio.android.gamebase.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker {

    private static final String             TAG = "ActivityLifecycleTracker";

    /**
     * Single listener: setListener replaces any earlier one, and null silences the foreground and
     * background notifications.
     */
    private static ForegroundListener       listener;
    /**
     * Set by the first register(); compareAndSet stops later calls, from any thread, from adding a
     * second platform callback that would count every start and stop twice.
     */
    private static AtomicBoolean            started = new AtomicBoolean(false);
    /**
     * Number of activities started but not yet stopped; the clamp in onActivityStopped keeps it at
     * zero or more after each stop.
     */
    private static AtomicInteger            activityCount = new AtomicInteger(0);

    public interface ForegroundListener {

        void onEnterForeground();
        void onEnterBackground();

    }

    /**
     * Activity callbacks forwarded from the tracker once register() has run.
     */
    public interface LifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
    }

    /**
     * Copy-on-write, so a callback may register or unregister callbacks while an event is being
     * dispatched; the loop keeps iterating the snapshot taken when it began. Adding the same
     * object twice makes it receive each event twice.
     */
    private static final List<LifecycleCallbacks> lifecycleCallbacks = new CopyOnWriteArrayList<>();

    public static void register(Application application) {
        if (!started.compareAndSet(false, true)) {
            Logger.d(TAG, "Tracking is already in progress.");
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Logger.d(TAG, "onActivityCreated: " + activity.toString());
                for (LifecycleCallbacks callbacks : lifecycleCallbacks) {
                    callbacks.onActivityCreated(activity, bundle);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d(TAG, "onActivityDestroyed: " + activity.toString());
                for (LifecycleCallbacks callbacks : lifecycleCallbacks) {
                    callbacks.onActivityDestroyed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d(TAG, "onActivityPaused: " + activity.toString());
                for (LifecycleCallbacks callbacks : lifecycleCallbacks) {
                    callbacks.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d(TAG, "onActivityResumed: " + activity.toString());
                for (LifecycleCallbacks callbacks : lifecycleCallbacks) {
                    callbacks.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Logger.d(TAG, "onActivitySaveInstanceState: " + activity.toString());
                for (LifecycleCallbacks callbacks : lifecycleCallbacks) {
                    callbacks.onActivitySaveInstanceState(activity, bundle);
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d(TAG, "onActivityStarted: " + activity.toString());
                for (LifecycleCallbacks callbacks : lifecycleCallbacks) {
                    callbacks.onActivityStarted(activity);
                }

                // getAndIncrement returns the old value, so only the step from 0 to 1 counts as
                // entering the foreground: A's start goes 0 to 1 and fires, then B's goes 1 to 2
                // and does not. The forwarded callbacks above have already run and saw the count
                // from before this start.
                if (activityCount.getAndIncrement() == 0) {
                    Logger.d(TAG, "onEnterForeground");
                    if (listener != null) {
                        listener.onEnterForeground();
                    }
                }

                Logger.d(TAG, "Activity count: " + activityCount.get());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d(TAG, "onActivityStopped: " + activity.toString());
                for (LifecycleCallbacks callbacks : lifecycleCallbacks) {
                    callbacks.onActivityStopped(activity);
                }

                // Fires whenever the count reaches zero or below: A's stop goes 2 to 1 silently,
                // then B's goes 1 to 0 and fires. A stop with no counted start, such as for an
                // activity started before register(), takes 0 to -1. It is reset to 0 so that the
                // next start still fires the foreground event.
                if (activityCount.decrementAndGet() <= 0) {
                    activityCount.set(0);
                    Logger.d(TAG, "onEnterBackground");
                    if (listener != null) {
                        listener.onEnterBackground();
                    }
                }

                Logger.d(TAG, "Activity count: " + activityCount.get());
            }
        });

    }

    public static void setListener(ForegroundListener listener) {
        ActivityLifecycleTracker.listener = listener;
    }

    /**
     * True both before any activity starts and before register() has run, because the counter
     * stays at 0.
     */
    public static boolean isInBackground() {
        return activityCount.get() <= 0;
    }

    public static boolean isInForeground() {
        return activityCount.get() > 0;
    }

    // The forms the logger and push code use.
    public static boolean isForeground() {
        return isInForeground();
    }

    public static int getActivityCount() {
        return activityCount.get();
    }

    public static void registerCallbacks(LifecycleCallbacks callbacks) {
        lifecycleCallbacks.add(callbacks);
    }

    public static void unregisterCallbacks(LifecycleCallbacks callbacks) {
        lifecycleCallbacks.remove(callbacks);
    }

}
