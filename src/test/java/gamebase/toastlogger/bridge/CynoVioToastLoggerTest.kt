/*
 * Checks that a log written through CynoVioToastLogger reaches the collector server with its
 * level, project name and user fields, and that the listener then reports success. setUp starts
 * the server and writes its address into the app's manifest metadata under the collector and
 * settings keys before the test initializes the logger. tearDown stops the server. The test then
 * sends a second log through the Unity message path and expects it at the same server.
 */
package gamebase.toastlogger.bridge

import android.os.Bundle
import android.os.Looper
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.gamebase.unity.communicator.UnityMessageReceiver
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import logger.LogLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.logcollector.LogCollectorServer

/** The facade's logger (Gamebase.Logger and the Unity logger plugin hand their calls to CynoVioToastLogger) against the collector stand-in. */
@RunWith(RobolectricTestRunner::class)
class CynoVioToastLoggerTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own server and event
     * queue.
     */
    private val server = LogCollectorServer()
    /**
     * The listener adds to this queue from whatever thread calls it, and the test polls it.
     */
    private val events = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // This edits the package info that Robolectric's package manager returns, creating the
        // metadata bundle when the manifest has none, so the logger reads these URLs when it
        // starts.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.apply {
            metaData = (metaData ?: Bundle()).apply {
                putString("cynovio_logger_collector_url", server.baseUrl())
                putString("cynovio_logger_settings_url", server.baseUrl())
            }
        }
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun initializedLoggerSendsALogAndTellsTheListener() {
        CynoVioToastLogger.initialize(RuntimeEnvironment.getApplication(), LoggerConfiguration.newBuilder("game-logs", false).build())
        CynoVioToastLogger.setLoggerListener(object : LoggerListener {
            override fun onSuccess(logEntry: LogEntry) { events.add("success:${logEntry.getLogMessage()}") }
            override fun onFilter(logEntry: LogEntry, logFilter: LogFilter) { events.add("filter:${logFilter.name}") }
            override fun onSave(logEntry: LogEntry) { events.add("save") }
            override fun onError(logEntry: LogEntry, exception: GamebaseException) { events.add("error:${exception.code}") }
        })
        CynoVioToastLogger.setUserField("stage", "tutorial")
        CynoVioToastLogger.log(LogLevel.WARN, "boss defeated", mapOf("score" to "10"))

        // The !! makes the test fail if takeLog yields null within its 10000 ms wait.
        val log = server.takeLog(10000)!!
        assertEquals("boss defeated", log.getString("body"))
        assertEquals("WARN", log.getString("logLevel"))
        assertEquals("game-logs", log.getString("projectName"))
        assertEquals("10", log.getJSONObject("_userFields").getString("score"))
        // The listener may be delivered through the main looper, which does not run on its own
        // here. So the loop idles the looper and polls in 10 ms steps until an event arrives or 10
        // seconds pass.
        var event: String? = null
        val end = System.currentTimeMillis() + 10000
        while (event == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            event = events.poll(10, TimeUnit.MILLISECONDS)
        }
        assertEquals("success:boss defeated", event)

        // Unity's gamebase://loggerInfo reaches the same logger; its userFields are optional.
        UnityMessageReceiver.initialize("com.pridalio.android.gamebase.plugin.GamebaseLoggerPlugin")
        // jsonData is itself a JSON string escaped inside the outer message. It carries only a
        // message, with no userFields.
        UnityMessageReceiver.getAsync("""{"scheme":"gamebase://loggerInfo","handle":1,"jsonData":"{\"message\":\"stage entered\"}"}""")
        assertEquals("stage entered", server.takeLog(10000)!!.getString("body"))
    }
}
