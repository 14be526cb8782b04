/*
 * Contract for anything that starts crash monitoring when install is called.
 */
package crashlog;

public interface CrashMonitor {

    void install();
}
