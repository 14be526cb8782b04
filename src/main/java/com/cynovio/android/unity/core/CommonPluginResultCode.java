package com.cynovio.android.unity.core;

/**
 * Result codes every module of the Unity bridge answers with; 0 is success.
 */
public enum CommonPluginResultCode {
    /**
     * Codes start at 1 because 0 means success; keep them unique.
     */
    INVALID_PARAMETER(1),
    NOT_SUPPORTED_ACTION(2),
    PLUGIN_INTERNAL_ERROR(3);

    private final int code;

    CommonPluginResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
