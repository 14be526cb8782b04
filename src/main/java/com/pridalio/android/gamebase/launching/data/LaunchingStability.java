package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** Where and how much the SDK reports about itself: the log project key, its version, the level and the use flags. */
public class LaunchingStability extends ValueObject {
    private String appKey;
    /**
     * 0 when absent.
     */
    private int appKeyVersion;
    /**
     * The level as text, exactly as the console sends it.
     */
    private String logLevel;
    private boolean useFlag;
    private boolean useFlagSpecificUser;

    public String getAppKey() { return appKey; }
    public int getAppKeyVersion() { return appKeyVersion; }
    public String getLogLevel() { return logLevel; }
    public boolean isUseFlag() { return useFlag; }
    public boolean isUseFlagSpecificUser() { return useFlagSpecificUser; }
}
