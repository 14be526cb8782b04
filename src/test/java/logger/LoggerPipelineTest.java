/*
 * Sends logs through LoggerClient and LoggerService to the collector server, then checks what
 * arrives there and which listener event fires. setUp starts a server and points the manifest
 * metadata at it through pointAt. logger(key) creates a client whose listener turns each event
 * into a "kind:message" string on the events queue, which tests poll with a timeout. The tests
 * cover a normal send, a level filter, a rejection by the collector, a log kept while offline and
 * sent after a network change, and a crash report from an uncaught exception.
 */
package logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.core.SdkInfo;
import app.core.ServiceZone;
import filter.LogFilter;
import standin.logcollector.LogCollectorServer;

/**
 * Robolectric supplies the Application, package manager and main looper these tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerPipelineTest {

    private LogCollectorServer server;
    private Application app;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new LogCollectorServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        pointAt(server.baseUrl());
    }

    /**
     * This overwrites both URLs, so it can be called again during a test to aim a client created
     * afterwards at another address, as the offline test does.
     */
    private void pointAt(String baseUrl) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The package info can have no metadata bundle, so one is created before putting the URLs.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("cynovio_logger_collector_url", baseUrl);
        info.applicationInfo.metaData.putString("cynovio_logger_settings_url", baseUrl);
    }

    @After
    public void tearDown() throws Exception {
        // Resets the user id that a test set through the static SdkInfo.setUserId.
        SdkInfo.setUserId(null);
        server.shutdown();
    }

    /**
     * The listener writes "accepted:MSG", "filtered:MSG:FILTER", "sent:MSG" or "failed:MSG:ERROR".
     * A null message appears as "null", as in "failed:null:body is missing".
     */
    private LoggerClient logger(String projectKey) {
        LoggerClient client = LoggerFactory.getInstance().create(app,
                new LoggerConfig.Builder().setProjectKey(projectKey).build());
        client.setListener(new LoggerClient.Listener() {
            @Override
            public void onAccepted(LoggerClient c, LogEntry entry) {
                events.add("accepted:" + entry.getMessage());
            }

            @Override
            public void onFiltered(LoggerClient c, LogEntry entry, LogFilter filter) {
                events.add("filtered:" + entry.getMessage() + ":" + filter.getName());
            }

            @Override
            public void onSent(LoggerClient c, LogEntry entry) {
                events.add("sent:" + entry.getMessage());
            }

            @Override
            public void onFailed(LoggerClient c, LogEntry entry, Exception e) {
                events.add("failed:" + entry.getMessage() + ":" + e.getMessage());
            }
        });
        return client;
    }

    @Test
    public void loggedMessageReachesCollectorAndFiresSuccess() throws Exception {
        LoggerClient client = logger("pipeline");
        client.setUserField("stage", "tutorial");
        // The assertions below expect this id under UserID in the log that is sent.
        SdkInfo.setUserId("user-7");
        client.sendLog(LogEntry.builder().setType("NORMAL").setLevel(LogLevel.INFO).setMessage("hello")
                .setUserFields(Collections.<String, Object>singletonMap("score", 10)).build());

        JSONObject log = server.takeLog(10000);
        assertNotNull(log);
        assertEquals("hello", log.getString("body"));
        assertEquals("pipeline", log.getString("projectName"));
        assertEquals("INFO", log.getString("logLevel"));
        assertEquals("user-7", log.getString("UserID"));
        assertEquals("tutorial", log.getJSONObject("_userFields").getString("stage"));
        // An Integer user field stays a JSON number, so it is read back with getInt.
        assertEquals(10, log.getJSONObject("_userFields").getInt("score"));
        // BlockingQueue.poll returns null after its 10 second wait, and that null fails the
        // equality check.
        assertEquals("sent:hello", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void logBelowTheLevelFilterFiresFilterEvent() throws Exception {
        // The settings file logcollector/levelfiltered.json turns on a WARN level filter.
        LoggerClient client = logger("levelfiltered");
        // DEBUG is below the WARN filter, so the event names LogLevelFilter. The next log taken
        // from the server is expected to be "broken", not "noise".
        client.sendLog(LogEntry.builder().setType("NORMAL").setLevel(LogLevel.DEBUG).setMessage("noise").build());
        assertEquals("filtered:noise:LogLevelFilter", events.poll(10, TimeUnit.SECONDS));

        client.sendLog(LogEntry.builder().setType("NORMAL").setLevel(LogLevel.ERROR).setMessage("broken").build());
        assertEquals("broken", server.takeLog(10000).getString("body"));
        assertEquals("sent:broken", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void logTheCollectorRejectsFiresErrorEvent() throws Exception {
        LoggerClient client = logger("rejected");
        // No message is set, so the collector rejects the log. The server still records it, and
        // the failure event carries its reason with a null message.
        client.sendLog(LogEntry.builder().setType("NORMAL").setLevel(LogLevel.INFO).build());
        assertNotNull(server.takeLog(10000));
        assertEquals("failed:null:body is missing", events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void logKeptWhileCollectorIsDownIsSentAfterNetworkChange() throws Exception {
        // Binding port 0 picks a free loopback port. Closing the socket leaves nothing listening
        // there, so the first send finds no collector until a server starts on that same port.
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = probe.getLocalPort();
        probe.close();
        LogCollectorServer later = new LogCollectorServer();
        pointAt("http://127.0.0.1:" + port);
        LoggerClient client = logger("offline");
        client.sendLog(LogEntry.builder().setType("NORMAL").setLevel(LogLevel.WARN).setMessage("queued").build());
        // No collector answers: the batch goes to the log files and is reported kept.
        assertEquals("accepted:queued", events.poll(10, TimeUnit.SECONDS));

        // This brings a collector up at the address the client already uses.
        later.start(port);
        try {
            // A change that comes while the failed batch is still being stored is not seen (the uploader's own
            // window): as on a device, a later change sends it.
            JSONObject log = null;
            // Up to five rounds, each sending a connectivity broadcast, idling the main looper so
            // the receiver runs, and then waiting 2 s for the log, which is about 10 s in total
            // before assertNotNull fails.
            for (int i = 0; i < 5 && log == null; i++) {
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
                log = later.takeLog(2000);
            }
            assertNotNull(log);
            assertEquals("queued", log.getString("body"));
            assertEquals("sent:queued", events.poll(10, TimeUnit.SECONDS));
        } finally {
            later.shutdown();
        }
    }

    @Test
    public void uncaughtExceptionLeavesCrashReportThatIsSent() throws Exception {
        // The default handler is process-wide. It is saved here and restored in finally, and it is
        // cleared so that no earlier handler is in place when LoggerService installs crash
        // reporting.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            // The logger service (what GlobalLogger.initialize makes) installs crash reporting
            // itself when asked; GlobalLogger is left alone: it keeps its first service for the
            // process, and CynoVioToastLoggerTest initializes it.
            new LoggerService(app, "crashes", ServiceZone.DEFAULT, true);
            // Throwing on its own thread leaves the exception uncaught, so it goes to the default
            // handler.
            Thread crashing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            });
            // The start time is taken before the thread starts, so the elapsed check below covers
            // both the crash handling and the upload.
            long start = System.currentTimeMillis();
            crashing.start();
            // join waits at most 15 s, and the log is expected on the server within 1 s after
            // that.
            crashing.join(15000);

            JSONObject log = server.takeLog(1000);
            // With no activity alive yet the session is not created: the crash is sent as one
            // from the inactivated state, without a session id.
            assertNotNull(log);
            assertEquals("CRASH_FROM_INACTIVATED_STATE", log.getString("logType"));
            assertEquals("FATAL", log.getString("logLevel"));
            assertEquals("proguard", log.getString("SymMethod"));
            // dmpData is Base64 without line wraps, and the decoded dump must contain the
            // exception line.
            String dump = new String(Base64.decode(log.getString("dmpData"), Base64.NO_WRAP));
            assertTrue(dump.contains("java.lang.IllegalStateException: boom"));
            // The collector's result, routed by the logger to the crash uploader, released the
            // crashing thread before the 10 s upload timeout.
            assertTrue(System.currentTimeMillis() - start < 9000);
            // An empty second take within 200 ms shows the crash was sent only once.
            assertNull(server.takeLog(200));
        } finally {
            // Restores the previous handler even when an assertion has failed.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
