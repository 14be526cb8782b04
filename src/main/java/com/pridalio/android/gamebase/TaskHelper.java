/*
 * Sets the Logger level from two inputs: the SDK debug flag and the log policy in the launching
 * info's forced remote settings. onDebugModeChanged and onLaunchingInfoUpdate each store their
 * input and then call applyLogPolicy, so the result does not depend on which arrives first. Policy
 * ON or OFF overrides the flag, and SDK follows it. Debug-on maps to Logger level 2 and debug-off
 * to level 5.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;

import launching.ToastLoggerBase;

import listener.DebugModeListener;

final class TaskHelper extends ToastLoggerBase implements DebugModeListener {
    public static final String LOG_PREFIX = "TCGB";

    public static final boolean DEBUG_DEFAULT = false;
    public static final String DEFAULT_REASON = "SDK";
    public static final LogPolicy DEFAULT_POLICY = LogPolicy.SDK;

    /**
     * enableLog is the last flag from onDebugModeChanged; debugLogEnabled is the flag actually
     * applied after the policy is considered.
     */
    private boolean enableLog = DEBUG_DEFAULT;
    private LogPolicy policy = DEFAULT_POLICY;
    private String reason = DEFAULT_REASON;

    private boolean debugLogEnabled = DEBUG_DEFAULT;

    public TaskHelper() {
    }

    public static void initLogPrefix() {
        Logger.setMessagePrefix("LogCat", LOG_PREFIX);
    }

    private void applyLogPolicy() {
        // Level 2 is set first so the decision messages below are logged; applyDebugLogLevel then
        // sets the final level.
        Logger.setLogLevel(2);
        boolean debugLogFlag = false;

        switch (policy) {
            case ON:
                debugLogFlag = true;
                Logger.d("GamebaseLogger", "Showing DebugLog is enabled by Launching LogPolicy(" + policy.name()
                        + "), and It is because " + reason);
                break;
            case OFF:
                debugLogFlag = false;
                Logger.d("GamebaseLogger", "Showing DebugLog is disabled by Launching LogPolicy(" + policy.name()
                        + "), and It is because " + reason);
                break;
            // SDK follows the flag from onDebugModeChanged, while ON and OFF override it.
            case SDK:
                debugLogFlag = enableLog;
                final String enableLogMessageFormat = "EnableLog would be %s by SDK";
                final String logMsg = String.format(enableLogMessageFormat, enableLog ? "ON" : "OFF");
                Logger.d("GamebaseLogger", "Showing DebugLog would be set by Launching LogPolicy(" + policy.name() + "), and It is because " + reason + ". " + logMsg);
                break;
        }

        applyDebugLogLevel(debugLogFlag);
    }

    private void applyDebugLogLevel(final boolean flag) {
        debugLogEnabled = flag;

        if (flag) {
            Logger.setLogLevel(2);
        } else {
            Logger.setLogLevel(5);
        }
    }

    @Override
    public void onDebugModeChanged(boolean flag) {
        enableLog = flag;
        applyLogPolicy();
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        try {
            // reason is assigned before valueOf, so an unknown policy string keeps the new reason
            // but falls back to SDK. valueOf matches case exactly, so "on" throws
            // IllegalArgumentException, and a null policy string throws NullPointerException.
            String logPolicy = launchingInfo.getTcgbForceRemoteSettings().getLog().getPolicy();
            reason = launchingInfo.getTcgbForceRemoteSettings().getLog().getReason();
            policy = LogPolicy.valueOf(logPolicy);
        } catch (AssertionError assertionError) {
            Logger.d("GamebaseLogger", "Failed to read policy: " + launchingInfo.getTcgbForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (IllegalArgumentException iae) {
            Logger.d("GamebaseLogger", "There doesn't exist the following policy: " + launchingInfo.getTcgbForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (NullPointerException npe) {
            Logger.d("GamebaseLogger", "Launching Information doesn't have the log policy field.");
            policy = DEFAULT_POLICY;
        }

        // Runs after every outcome, including the fallbacks, so the level always matches the
        // stored policy and flag.
        applyLogPolicy();
    }
}
