/*
 * Destination for built crash reports; CrashReporter calls send once for each caught exception.
 */
package crashlog;

public interface CrashSender {

    void send(CrashReport crashReport);

}
