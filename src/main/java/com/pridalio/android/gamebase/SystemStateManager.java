/*
 * Holds a debug-mode flag and, each time it is set, pushes the value into GamebaseSystemInfo and
 * notifies every registered DebugModeListener. The constructor sets it from DEBUG_ENABLED, which
 * is false.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import listener.DebugModeListener;
import launching.ToastLoggerBase;

final class SystemStateManager extends ToastLoggerBase {
    public static final boolean DEBUG_ENABLED = false;

    private final AtomicBoolean enabled = new AtomicBoolean(false);
    private final Set<DebugModeListener> listeners = new CopyOnWriteArraySet<>();

    public SystemStateManager() {
        // Runs before any listener can register, so this first notification reaches no one.
        setEnabled(DEBUG_ENABLED);
    }

    public void addListener(DebugModeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(DebugModeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
    }

    /**
     * The copy-on-write set lets a listener add or remove listeners during notification without
     * disturbing the current pass.
     */
    public void notifyListeners(boolean isDebug) {
        for (DebugModeListener listener : listeners) {
            listener.onDebugModeChanged(isDebug);
        }
    }

    /**
     * Notifies even when the value is unchanged.
     */
    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
        GamebaseSystemInfo.getInstance().setDebugMode(enabled);
        notifyListeners(enabled);
    }
}
