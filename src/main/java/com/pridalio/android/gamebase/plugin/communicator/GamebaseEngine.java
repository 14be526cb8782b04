package com.pridalio.android.gamebase.plugin.communicator;

import android.app.Activity;

/**
 * The engine the plugins run in: its type, how to find its current activity, and where log reports go.
 * The engine's own plugin (e.g. GamebaseUnityPlugin.setEngineInformation) sets them once at start.
 */
public class GamebaseEngine {
    /**
     * Null until the engine's plugin sets it.
     */
    public static String ENGINE_TYPE;

    private static GamebaseCurrentActivityListener currentActivityListener;
    private static GamebaseLogReport logReport;

    public interface GamebaseCurrentActivityListener {
        Activity getCurrentActivity();
    }

    public static void setGamebaseCurrentActivityListener(GamebaseCurrentActivityListener listener) {
        // Replaces any earlier listener; null turns the lookup off again.
        currentActivityListener = listener;
    }

    public static void setLogReport(GamebaseLogReport report) {
        logReport = report;
    }

    /** The engine's current activity, or null before the engine has set how to find it. */
    public static Activity getCurrentActivity() {
        // Asks the listener on every call and caches nothing.
        return currentActivityListener == null ? null : currentActivityListener.getCurrentActivity();
    }

    public static void sendLogReport(String log) {
        // Reports sent before setLogReport are dropped.
        if (logReport != null) {
            logReport.onSendReport(log);
        }
    }
}
