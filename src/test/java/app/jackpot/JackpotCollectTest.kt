/*
 * A Robolectric test that installs a recording JackpotSender, logs a HOME_BANNER screen event in
 * REAL API mode, and polls jackpotlog_table for up to five seconds until a row appears. It passes
 * when exactly one stored log names event home_banner with lounge_id demo_lounge and the sender's
 * send was never called.
 */
package app.jackpot

import analytics.Analytics
import app.config.ApiConfig
import app.jackpot.db.JackpotLogDb
import com.navercorp.nng.android.core.api.entity.JackpotResponse
import game.sdk.core.base.impl.jackpot.ScreenName
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * In REAL mode a screen event is collected: it is stored in the jackpot log table for the
 * collect job instead of being sent at once.
 */
@RunWith(RobolectricTestRunner::class)
class JackpotCollectTest {

    @Test
    fun screenEventIsStoredForTheCollectJob() {
        val app = RuntimeEnvironment.getApplication()
        JackpotLogDb.instance = null // the log database of an earlier test's application
        val sent = ArrayList<Map<String, Any>>()
        // The replacement sender records each single send, and sendBatch does nothing, so only an
        // immediate send would show up in the list.
        JackpotRuntime.jackpotLogSender = object : JackpotSender {
            override val context = app
            override fun commonParams(): Map<String, Any> = emptyMap()
            override fun send(params: Map<String, Any>, success: (JackpotResponse) -> Unit, error: (Throwable) -> Unit) {
                sent.add(params)
            }
            override fun sendBatch(payloads: List<Map<String, Any>>, success: (JackpotResponse) -> Unit, error: (Throwable) -> Unit) {}
        }
        ApiConfig.apiMode = ApiConfig.ApiMode.REAL

        Analytics.logEvent(ScreenName.HOME_BANNER, android.util.Pair("lounge_id", "demo_lounge"))

        val db = JackpotLogDb.getInstance(app)
        var logs = emptyList<String>()
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 50 ms and stops at the first non-empty read, so a row written after that
        // read is not counted.
        while (logs.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            logs = synchronized(db.lock) {
                db.dbHelper.readableDatabase.query("jackpotlog_table", arrayOf("log"), null, null, null, null, null).use { c ->
                    generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
                }
            }
        }
        // The list of logs read serves as the failure message, so a timeout shows an empty list.
        assertTrue(logs.toString(), logs.size == 1 && logs[0].contains("\"event_name\":\"home_banner\"") && logs[0].contains("\"lounge_id\":\"demo_lounge\""))
        assertTrue("a collected event is not sent at once", sent.isEmpty())
    }
}
