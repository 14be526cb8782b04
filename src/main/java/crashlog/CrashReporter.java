/*
 * Turns uncaught exceptions into CrashReports and hands them to a CrashSender. install registers a
 * callback with the ExceptionHook. When the callback fires, reportException asks the DumpGenerator
 * for dump bytes, builds the report with a fixed crash style and symbol method, and sends it, all
 * on the thread that threw.
 */
package crashlog;

import crashlog.ExceptionHook.ExceptionCallback;

/**
 * <ko>비정상 종료 정보를 서버로 전송하는 클래스 (Crash Catcher)
 *
 * </ko>
 *
 * <ko>
 *     Crash Catcher로서 예외 발생시 예외를 받아서 이를 적절한 형태로 변환하고 전송하기 위한 클래스이다.
 * </ko>
 */
public class CrashReporter implements CrashMonitor {

    /**
     * Wires in the hook that replaces the process-wide default uncaught exception handler.
     */
    public static CrashReporter create(DumpGenerator dumpGenerator, CrashSender crashSender) {
        return new CrashReporter(new UncaughtExceptionHook(), dumpGenerator, crashSender);
    }

    private final ExceptionHook exceptionHook;
    private final DumpGenerator dumpGenerator;
    private final CrashSender sender;

    public CrashReporter(ExceptionHook exceptionHook, DumpGenerator dumpGenerator, CrashSender sender) {
        this.exceptionHook = exceptionHook;
        this.dumpGenerator = dumpGenerator;
        this.sender = sender;
    }

    private void reportException(Throwable throwable) {
        CrashReport report = CrashReport.builder()
                .setMessage(throwable.toString())
                .setCrashStyle("android-java")
                .setSymbolMethod("proguard")
                .setDumpData(dumpGenerator.generateDump(throwable))
                .build();

        // With CrashUploader as the sender, this call blocks for up to ten seconds while it waits
        // for the transfer result.
        sender.send(report);
    }

    @Override
    public void install() {
        ExceptionCallback exceptionCallback = new ExceptionCallback() {

            @Override
            public void onException(Throwable throwable) {
                reportException(throwable);
            }
        };
        exceptionHook.register(exceptionCallback);
    }
}
