/*
 * Turns a throwable into the raw dump bytes that go into a CrashReport.
 */
package crashlog;

public interface DumpGenerator {

    byte[] generateDump(Throwable throwable);

}
