package crashlog;

import logger.LogLevel;
import util.ThreadChecker;

import java.util.Map;

/**
 * <ko>예외 처리된 비정상 종료 로그 정보를 담은 클래스</ko>
 * <en>Crash log class.</en>
 *
 */
public class HandledCrashLog extends CrashLog {

    /**
     * Type "HANDLED", level FATAL, style "android-java" and symbol method "proguard" are fixed,
     * and the transaction id is optional. The inner CrashLogBuilder validates again, and the result is
     * copied in through CrashLog(CrashLog).
     */
    private HandledCrashLog(String message, String dumpData, String transactionId,
                               String sessionId, Map<String, Object> userFields) {
        super(new CrashLogBuilder()
                .setLogType("HANDLED")
                .setLogLevel(LogLevel.FATAL)
                .setMessage(message)
                .setCrashStyle("android-java")
                .setSymbolMethod("proguard")
                .setDumpData(dumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build());
    }

    /**
     * <ko>{@link HandledCrashLog} 인스턴스를 생성하는 빌더 클래스</ko>
     * <en>The builder class that generates the {@link HandledCrashLog} instance</en>
     * @see HandledCrashLog
     */
    public static final class HandledCrashLogBuilder {
        private String message;
        private String dumpData;
        private String transactionId;
        private String sessionId;
        private Map<String, Object> userFields;

        public HandledCrashLogBuilder setDumpData(String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        /**
         * <ko>사용자가 정의한 로그 필드를 설정한다.</ko>
         * <en>Set up user-defined log fields.</en>
         * @param userFields <ko>사용자가 정의한 로그 필드. </ko>
         *                   <en>User defined log fields.</en>
         */
        public HandledCrashLogBuilder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * <ko>{@link HandledCrashLog} 인스턴스를 생성한다.</ko>
         * <en>Create {@link HandledCrashLog} instance.</en>
         * @return <ko>예외 처리된 비정상 종료 로그 인스턴스. </ko>
         *         <en>An abnormal termination log instance.</en>
         */
        public HandledCrashLog build() {
            // Only message and dump need checks, since the other required values are constants.
            // Session id and user fields may be null, and a null session id leaves SessionID out.
            ThreadChecker.checkNotEmpty(message,
                    "Log message cannot be null or empty.");
            ThreadChecker.checkNotEmpty(dumpData,
                    "Crash dump data cannot be null or empty.");

            return new HandledCrashLog(
                    message, dumpData, transactionId, sessionId, userFields);
        }

        public HandledCrashLogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public HandledCrashLogBuilder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public HandledCrashLogBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }
    }
}
