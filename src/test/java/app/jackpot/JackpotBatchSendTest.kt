/*
 * Robolectric tests of the usage-log collect job against real HTTP servers. Each test logs two
 * Analytics events, waits until both rows are in jackpotlog_table, then starts
 * JackpotLogCollectJobService by hand. The first test points the API host at the
 * CommunityApiStandIn server and checks for exactly one request to /log carrying both event names,
 * with the table empty afterwards. The second points the host at a MockWebServer answering 503 and
 * checks that both rows remain. Waiting is a polling loop that idles the main looper until a
 * deadline.
 */
package app.jackpot

import analytics.Analytics
import android.app.job.JobParameters
import android.os.Looper
import app.config.ApiConfig
import app.config.Protocol
import app.jackpot.db.JackpotLogDb
import com.navercorp.nng.android.core.jackpot.JackpotLogCollectJobService
import com.navercorp.nng.android.sdk.NNGLink
import game.sdk.core.base.impl.jackpot.AnalyticsEvent
import game.sdk.core.base.impl.jackpot.ScreenName
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.community.CommunityApiStandIn
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Collected usage events wait in the log database until the collect job sends them, all in one
 * batch, to the usage-log collector; they leave the database only once it took them.
 */
@RunWith(RobolectricTestRunner::class)
class JackpotBatchSendTest {
    private val standIn = CommunityApiStandIn(File("stubs/server/standin/community/community-data.json").reader())
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears the cached instance so this test's application gets its own log database instead
        // of one bound to an earlier test's application.
        JackpotLogDb.instance = null
        NNGLink.initModule(app, "demo_lounge", "demo-client", "secret")
        ApiConfig.apiMode = ApiConfig.ApiMode.REAL
        ApiConfig.protocol = Protocol.HTTP
    }

    @After
    fun tearDown() {
        standIn.stop()
        // System.getProperty returns null when nng.api.host is unset, so the override is then
        // cleared.
        ApiConfig.hostOverride = System.getProperty("nng.api.host")
    }

    @Test
    fun twoEventsGoOutInOneBatchAndLeaveTheDatabase() {
        ApiConfig.hostOverride = standIn.start()
        logTwoEvents()

        val service = runCollectJob()
        waitFor("the batch is sent and the job finished") { shadowOf(service).isJobFinished }

        // takeRequest waits up to one second and returns null on timeout, which the !! turns into
        // a test failure.
        val request = standIn.server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("/log", request.requestUrl!!.encodedPath)
        assertEquals(1, standIn.server.requestCount)
        val names = standIn.posting.usageLogs.map { it.get("event_name").asString }
        assertEquals(listOf("board_list", "article_list_write").sorted(), names.sorted())
        assertEquals(0, rows().size)
    }

    @Test
    fun aFailedSendKeepsTheEvents() {
        val down = MockWebServer()
        down.enqueue(MockResponse().setResponseCode(503))
        down.start()
        ApiConfig.hostOverride = "${down.hostName}:${down.port}"
        logTwoEvents()

        runCollectJob()
        // After the 503 request arrives, the main looper is idled for about 400 ms (20 rounds of
        // 20 ms) so the failure handling can run before the rows are counted.
        assertTrue(down.takeRequest(10, TimeUnit.SECONDS) != null)
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

        assertEquals(2, rows().size)
        down.shutdown()
    }

    private fun logTwoEvents() {
        Analytics.logEvent(ScreenName.BOARD_LIST, android.util.Pair("lounge_id", "demo_lounge"))
        Analytics.logEvent(AnalyticsEvent.ARTICLE_LIST_WRITE, android.util.Pair("board_id", 7))
        waitFor("two events stored") { rows().size == 2 }
    }

    /** Starts the collect job as the job scheduler does. */
    private fun runCollectJob(): JackpotLogCollectJobService {
        val service = Robolectric.setupService(JackpotLogCollectJobService::class.java)
        // The constructor with the most parameters is called by reflection, with 2001 for int
        // parameters, 0 for long, false for boolean and null for every other type.
        val ctor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        ctor.isAccessible = true
        val args = ctor.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> 2001
                Long::class.javaPrimitiveType -> 0L
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        // A true result means the job keeps running in the background until it reports
        // jobFinished, which the first test waits for through isJobFinished.
        assertTrue("the job keeps running while it sends", service.onStartJob(ctor.newInstance(*args.toTypedArray()) as JobParameters))
        return service
    }

    private fun rows(): List<String> {
        val db = JackpotLogDb.getInstance(app)
        // Holds db.lock during the query so the read does not interleave with other code
        // synchronized on that lock.
        return synchronized(db.lock) {
            db.dbHelper.readableDatabase.query("jackpotlog_table", arrayOf("log"), null, null, null, null, null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
        }
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Polls every 20 ms, idling the main looper each round so posted callbacks run, and fails
        // with the given description after 10 seconds.
        val deadline = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
