/*
 * Converts a CrashReport into a TransactionCrashLog and passes it to LoggerClient, then holds the
 * caller until the matching transfer result arrives or ten seconds pass. send and onTransferResult
 * share ioLock and the transactionId field. send stores a fresh id, sends the log and waits on the
 * lock. onTransferResult wakes it only when the delivered entry carries that same id.
 */
package crashlog;

import android.util.Base64;

import app.core.ConsoleLogger;
import logger.LogEntry;
import logger.LoggerClient;
import session.SessionState;
import util.StringUtils;

import java.util.Map;
import java.util.UUID;

public class CrashUploader implements CrashSender {

    private final Object ioLock = new Object();
    private final LoggerClient transport;
    private final SessionState appState;

    private UserFieldsProvider callback;

    private String transactionId;

    public CrashUploader(LoggerClient transport, SessionState appState) {
        this.transport = transport;
        this.appState = appState;
    }

    @Override
    public void send(CrashReport crashReport) {

        synchronized (ioLock) {
            String transactionId = UUID.randomUUID().toString();
            this.transactionId = transactionId;

            sendInternal(crashReport, transactionId);

            try {
                // wait releases ioLock, which lets onTransferResult enter its synchronized block
                // and call notifyAll. On an interrupt or a timeout the method simply continues.
                ioLock.wait(10 * 1000); // WaitingTimeOut: 10 Seconds.
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Cleared so that a late result for this id no longer matches and wakes nothing.
            this.transactionId = null;
        }
    }

    public void onTransferResult(LogEntry logEntry) {
        String transactionId = logEntry.getTransactionId();
        if (transactionId != null && transactionId.equals(this.transactionId)) {
            ConsoleLogger.info("CrashLogger", "Crash log transfer was successful.");

            synchronized (ioLock) {
                ioLock.notifyAll();
            }
        }
    }

    public void setUserFieldsProvider(UserFieldsProvider callback) {
        this.callback = callback;
    }

    void sendInternal(CrashReport crashReport, String transactionId) {
        // When no session has been created the id is null, so the log type becomes
        // CRASH_FROM_INACTIVATED_STATE and CrashLog writes no SessionID field.
        final String sessionId = appState.isCreated() ? appState.getSessionId() : null;
        final String logType = StringUtils.isEmpty(sessionId)
                ? "CRASH_FROM_INACTIVATED_STATE"
                : "CRASH";
        final Map<String, Object> userFields =
                callback != null
                        ? callback.getUserFields()
                        : null;
        final byte[] compressedDmp = crashReport.getDumpData();
        // Base64 without line breaks grows the size by a third, rounded up to whole 4-character
        // groups: 300 dump bytes become 400 characters.
        final String encodedDmp = Base64.encodeToString(compressedDmp, Base64.NO_WRAP);

        ConsoleLogger.debug("CrashLogger", "Dump data size: " + compressedDmp.length + " bytes");
        ConsoleLogger.debug("CrashLogger", "Base64 dump data size: " + encodedDmp.length() + " bytes");

        final TransactionCrashLog crashLog = new TransactionCrashLog.TransactionCrashLogBuilder()
                .setLogType(logType)
                .setMessage(crashReport.getMessage())
                .setCrashStyle(crashReport.getCrashStyle())
                .setSymbolMethod(crashReport.getSymbolMethod())
                .setDumpData(encodedDmp)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build();

        transport.sendLog(crashLog);
    }
}
