package com.pridalio.android.gamebase.log;

/** The console's log policy (launching forceRemoteSettings.log.policy): force debug logs on, off, or leave them to the SDK's flag. */
public enum LogPolicy {
    ON,
    OFF,
    /**
     * The SDK's own debug flag decides.
     */
    SDK
}
