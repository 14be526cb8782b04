package crashlog;

import logger.LogEntry;
import logger.LogLevel;
import util.ThreadChecker;

import java.util.Map;

/**
 * <ko>비정상 종료 로그 정보를 담은 클래스</ko>
 * <en>The class that holds crash log information.</en>
 *
 */
public class CrashLog extends LogEntry {

    /**
     * Type, level, message, transaction id and user fields go to the LogEntry builder. The
     * crash-specific values are added as named fields afterwards. Callers normally reach this
     * through CrashLogBuilder.build, which checks the values first.
     */
    protected CrashLog(String logType, LogLevel logLevel, String message, String crashStyle, String symbolMethod,
                    String dmp, String sessionId, String transactionId, Map<String, Object> userFields) {
        super(LogEntry.builder()
                .setLogType(logType)
                .setLogLevel(logLevel)
                .setMessage(message)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build());
        // These key strings are the field names written into the log entry. Renaming one changes
        // what the entry carries.
        setField("CrashStyle", crashStyle);
        setField("SymMethod", symbolMethod);
        setField("dmpData", dmp);

        // SessionID is added only for a non-null id, so a crash outside a session has no SessionID
        // field at all. An empty string is still written.
        if (sessionId != null) {
            setField("SessionID", sessionId);
        }
    }

    /**
     * Subclasses build a complete CrashLog with CrashLogBuilder and hand it here, where it goes to
     * LogEntry's copy constructor.
     */
    protected CrashLog(CrashLog crashLog) {
        super(crashLog);
    }

    /**
     * <ko>{@link CrashLog} 인스턴스를 생성하는 빌더 클래스</ko>
     * <en>The builder class that generates the {@link CrashLog} instance</en>
     * @see CrashLog
     */
    public static final class CrashLogBuilder {
        private String logType;
        private LogLevel logLevel;
        private String message;
        private String crashStyle;
        private String symbolMethod;
        private String dumpData;
        private String transactionId;
        private String sessionId;
        private Map<String, Object> userFields;

        /**
         * Dump data is text here. CrashUploader passes the raw dump bytes Base64-encoded.
         */
        public CrashLogBuilder setDumpData(String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        /**
         * <ko>사용자가 정의한 로그 필드를 설정한다.</ko>
         * <en>Set up user-defined log fields.</en>
         * @param userFields <ko>사용자가 정의한 로그 필드. </ko>
         *                   <en>User defined log fields.</en>
         */
        public CrashLogBuilder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * <ko>{@link CrashLog} 인스턴스를 생성한다.</ko>
         * <en>Create {@link CrashLog} instance.</en>
         * @return <ko>비정상 종료 로그 인스턴스. </ko>
         *         <en>An abnormal termination log instance.</en>
         */
        public CrashLog build() {
            // All validation happens here, not in the setters, so a missing value fails only at
            // build time. Session id, transaction id and user fields are not checked and may be
            // null.
            ThreadChecker.checkNotEmpty(logType,
                    "Log type cannot be null or empty.");
            ThreadChecker.checkNotNull(logLevel, "Log level cannot be null.");
            ThreadChecker.checkNotEmpty(message,
                    "Log message cannot be null or empty.");
            ThreadChecker.checkNotEmpty(crashStyle,
                    "Crash style cannot be null or empty.");
            ThreadChecker.checkNotEmpty(symbolMethod,
                    "Crash symbol method cannot be null or empty.");
            ThreadChecker.checkNotEmpty(dumpData,
                    "Crash dump data cannot be null or empty.");
            return new CrashLog(logType, logLevel, message, crashStyle,
                    symbolMethod, dumpData, sessionId, transactionId, userFields);
        }

        public CrashLogBuilder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public CrashLogBuilder setSymbolMethod(String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        public CrashLogBuilder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * <ko>로그 메시지를 설정한다. 값은 비어있을 수 없다.</ko>
         * <en>Sets log message. The value cannot be empty.</en>
         * @param message <ko>로그 메시지. </ko>
         *                <en>Log message.</en>
         */
        public CrashLogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * <ko>로그 타입을 설정한다. 값은 비어있을 수 없다.</ko>
         * <en>Sets log type. The value cannot be empty.</en>
         * @param logType <ko>로그 타입. </ko>
         *                <en>Log type.</en>
         */
        public CrashLogBuilder setLogType(String logType) {
            this.logType = logType;
            return this;
        }

        public CrashLogBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * <ko>트랜잭션 ID를 설정한다. 값은 비어있을 수 있다.</ko>
         * <en>Sets transaction ID. The value can be empty.</en>
         * @param transactionId <ko>트랜잭션 ID. </ko>
         *                      <en>Transaction ID.</en>
         */
        public CrashLogBuilder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }
    }
}
