package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** Settings the console forces on the client; its log policy ("ON", "OFF", "SDK") and the reason. */
public class LaunchingForceRemoteSettings extends ValueObject {
    /**
     * Null when the launching answer has no log block.
     */
    private Log log;

    public Log getLog() { return log; }

    public static class Log extends ValueObject {
        private String policy;
        private String reason;

        /**
         * One of the LogPolicy names as text.
         */
        public String getPolicy() { return policy; }
        public String getReason() { return reason; }
    }
}
