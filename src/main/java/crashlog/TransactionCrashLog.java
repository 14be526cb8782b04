package crashlog;

import logger.LogLevel;
import util.ThreadChecker;

import java.util.Map;

/**
 * <ko>트랜젝션 비정상 종료 로그 정보를 담은 클래스</ko>
 * <en>The class that holds transaction crash log information.</en>
 *
 */
public class TransactionCrashLog extends CrashLog {

    /**
     * Level is always FATAL, and the other values pass through unchanged. The log is built with
     * CrashLogBuilder, which validates again, and copied in through CrashLog(CrashLog).
     */
    protected TransactionCrashLog(String logType,
                                  String message, String crashStyle, String symbolMethod,
                                  String dumpData, String transactionId,
                                  String sessionId, Map<String, Object> userFields) {
        super(new CrashLogBuilder()
                .setLogType(logType)
                .setLogLevel(LogLevel.FATAL)
                .setMessage(message)
                .setCrashStyle(crashStyle)
                .setSymbolMethod(symbolMethod)
                .setDumpData(dumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build());
    }

    /**
     * <ko>{@link TransactionCrashLog} 인스턴스를 생성하는 빌더 클래스</ko>
     * <en>The builder class that generates the {@link TransactionCrashLog} instance</en>
     * @see TransactionCrashLog
     */
    public static final class TransactionCrashLogBuilder {
        /**
         * There is no level field because TransactionCrashLog always uses FATAL.
         */
        private String logType;
        private String message;
        private String crashStyle;
        private String symbolMethod;
        private String dumpData;
        private String transactionId;
        private String sessionId;
        private Map<String, Object> userFields;

        public TransactionCrashLogBuilder setDumpData(String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        /**
         * <ko>사용자가 정의한 로그 필드를 설정한다.</ko>
         * <en>Set up user-defined log fields.</en>
         * @param userFields <ko>사용자가 정의한 로그 필드. </ko>
         *                   <en>User defined log fields.</en>
         */
        public TransactionCrashLogBuilder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * <ko>{@link TransactionCrashLog} 인스턴스를 생성한다.</ko>
         * <en>Create {@link TransactionCrashLog} instance.</en>
         * @return <ko>트랜잭션 비정상 종료 로그 인스턴스. </ko>
         *         <en>An abnormal termination log instance.</en>
         */
        public TransactionCrashLog build() {
            // These are the same checks as CrashLog, plus a non-empty transaction id.
            // CrashUploader uses that id to match the transfer result that ends its wait. Session
            // id and user fields are not checked and may be null.
            ThreadChecker.checkNotEmpty(logType,
                    "Log type cannot be null or empty.");
            ThreadChecker.checkNotEmpty(message,
                    "Log message cannot be null or empty.");
            ThreadChecker.checkNotEmpty(crashStyle,
                    "Crash style cannot be null or empty.");
            ThreadChecker.checkNotEmpty(symbolMethod,
                    "Crash symbol method cannot be null or empty.");
            ThreadChecker.checkNotEmpty(dumpData,
                    "Crash dump data cannot be null or empty.");
            ThreadChecker.checkNotEmpty(transactionId,
                    "Transaction ID cannot be null or empty.");

            return new TransactionCrashLog(logType,
                    message, crashStyle, symbolMethod,
                    dumpData, transactionId, sessionId, userFields);
        }

        public TransactionCrashLogBuilder setCrashStyle(String crashStyle) {
            this.crashStyle = crashStyle;
            return this;
        }

        public TransactionCrashLogBuilder setSymbolMethod(String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        /**
         * <ko>로그 메시지를 설정한다. 값은 비어있을 수 없다.</ko>
         * <en>Sets log message. The value cannot be empty.</en>
         * @param message <ko>로그 메시지. </ko>
         *                <en>Log message.</en>
         */
        public TransactionCrashLogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * <ko>로그 타입을 설정한다. 값은 비어있을 수 없다.</ko>
         * <en>Sets log type. The value cannot be empty.</en>
         * @param logType <ko>로그 타입. </ko>
         *                <en>Log type.</en>
         */
        public TransactionCrashLogBuilder setLogType(String logType) {
            this.logType = logType;
            return this;
        }

        /**
         * A null session id leaves the SessionID field out of the entry.
         */
        public TransactionCrashLogBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * <ko>트랜잭션 ID를 설정한다. 값은 비어있을 수 없다.</ko>
         * <en>Sets transaction ID. The value cannot be empty.</en>
         * @param transactionId <ko>트랜잭션 ID. </ko>
         *                      <en>Transaction ID.</en>
         */
        public TransactionCrashLogBuilder setTransactionId(String transactionId) {
            // CrashUploader sets a new random UUID here for every report it sends.
            this.transactionId = transactionId;
            return this;
        }
    }
}
