/*
 * Source of the device state text lines that DefaultDumpGenerator appends to each dump.
 */
package crashlog;

public interface StateInfoProvider {

    String getDisplayInfo();

    String getMemoryInfo();

    String getRuntimeMemoryInfo();

    String getDebugMemoryInfo();

    String getDiskInfo();
}
