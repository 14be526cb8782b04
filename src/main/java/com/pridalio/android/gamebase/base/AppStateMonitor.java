package com.pridalio.android.gamebase.base;

/** The app-state listener type AnalyticsModule.addStateListener takes (the server push queue). */
public final class AppStateMonitor {
    /**
     * Not meant to be created; the class only holds the StateListener type.
     */
    private AppStateMonitor() {
    }

    public interface StateListener {
        /**
         * Called when the app comes to the foreground.
         */
        void onForeground();

        /**
         * Called when the app goes to the background.
         */
        void onBackground();
    }
}
