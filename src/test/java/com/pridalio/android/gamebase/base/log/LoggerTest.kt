/*
 * Checks what Logger writes to Logcat, as captured by ShadowLog. Calls below the level are
 * dropped, the prefix is put in brackets before the message, and a throwable's stack trace follows
 * the message after a newline.
 */
package com.pridalio.android.gamebase.base.log

import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    /**
     * Logger's level and prefix are static, so they are reset after the test.
     */
    @After
    fun restore() {
        Logger.setLogLevel(Logger.WARN)
        Logger.setMessagePrefix(Logger.LOGCAT, null)
    }

    @Test
    fun logCatGetsTheMessagesAtOrAboveTheLevelWithThePrefix() {
        ShadowLog.clear()
        Logger.setLogLevel(Logger.INFO)
        Logger.setMessagePrefix(Logger.LOGCAT, "TCGB")

        Logger.d("Tag", "hidden")
        Logger.i("Tag", "shown")
        Logger.e("Tag", "failed", IllegalStateException("boom"))

        val logs = ShadowLog.getLogsForTag("Tag")
        // With level INFO, the d call is dropped, leaving the INFO and ERROR entries in call
        // order.
        assertEquals(listOf(Log.INFO, Log.ERROR), logs.map { it.type })
        assertEquals("[TCGB] shown", logs[0].msg)
        assertEquals(true, logs[1].msg.startsWith("[TCGB] failed\njava.lang.IllegalStateException: boom"))
    }
}
