/*
 * Holds the message, crash style, symbol method and raw dump bytes of one crash, set once through
 * CrashReportBuilder and read back by CrashSender implementations such as CrashUploader. The
 * private constructor validates the builder's values before it copies them into final fields. A
 * built report therefore always has a non-empty message and crash style and a non-null symbol
 * method and dump.
 */
package crashlog;

import util.ThreadChecker;

public class CrashReport {

    public static CrashReportBuilder builder() {
        return new CrashReportBuilder();
    }

    private final String message;
    private final String crashStyle;
    private final String symbolMethod;
    private final byte[] dumpData;

    public String getMessage() {
        return message;
    }

    public String getCrashStyle() {
        return crashStyle;
    }

    public String getSymbolMethod() {
        return symbolMethod;
    }

    public byte[] getDumpData() {
        return dumpData;
    }

    /**
     * Every check runs before any field is assigned. Symbol method and dump only get null checks,
     * so an empty dump array passes here. CrashUploader would then encode it to an empty string,
     * which TransactionCrashLogBuilder's non-empty check rejects.
     */
    private CrashReport(CrashReportBuilder crashLogBuilder) {
        ThreadChecker.checkNotEmpty(crashLogBuilder.message,
                "Crash message cannot be null or empty.");
        ThreadChecker.checkNotEmpty(crashLogBuilder.crashStyle,
                "Crash style cannot be null or empty.");
        ThreadChecker.checkNotNull(crashLogBuilder.symbolMethod,
                "Crash symbol method cannot be null or empty.");
        ThreadChecker.checkNotNull(crashLogBuilder.dumpData,
                "Dump cannot be null.");

        this.message = crashLogBuilder.message;
        this.crashStyle = crashLogBuilder.crashStyle;
        this.symbolMethod = crashLogBuilder.symbolMethod;
        this.dumpData = crashLogBuilder.dumpData;
    }

    public static class CrashReportBuilder {
        public String message;
        private String crashStyle;
        private String symbolMethod;
        private byte[] dumpData;

        public CrashReportBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CrashReportBuilder setDumpData(byte[] dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        public CrashReport build() {
            return new CrashReport(this);
        }

        public CrashReportBuilder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public CrashReportBuilder setSymbolMethod(String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        /**
         * Private, so a builder can only be obtained through CrashReport.builder.
         */
        private CrashReportBuilder() {
        }
    }
}
