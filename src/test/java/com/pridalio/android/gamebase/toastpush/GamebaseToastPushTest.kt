/*
 * Drives GamebaseToastPush through ToastPushNullChecker against a server started by
 * PushServerStandIn, whose URL reaches the push code through a system property. setUp sets the
 * user, builds an activity, initializes the push object and records each registration result
 * through a PushRegisterListener. register, token and await turn the asynchronous calls into
 * sequential steps. The test registers, queries the configuration and token, then checks that
 * after a user change the next registration records the token under the new uid.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.os.Looper
import app.core.SdkInfo
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import gamebase.push.ToastPushNullChecker
import java.util.concurrent.atomic.AtomicReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.push.PushServerStandIn

/**
 * The core SDK's push module as GamebaseCore creates it, called the way the facade's PushFacade
 * calls it (through ToastPushNullChecker), against the push server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class GamebaseToastPushTest {
    private lateinit var server: PushServerStandIn
    private lateinit var activity: Activity
    private lateinit var push: GamebaseToastPush
    private val registered = mutableListOf<GamebaseException?>()

    @Before
    fun setUp() {
        server = PushServerStandIn()
        // The property is set before the push object is built, and tearDown clears it so it does
        // not reach other tests.
        System.setProperty("cynovio.push.server_url", server.start())
        // The server's registration records this user id as uid.
        SdkInfo.setUserId("user-1")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        push = GamebaseToastPush("FCM", GamebaseToastPushInitSettings("push-key", "FCM", "real"))
        // initialize returns null on success. The listener is added afterwards, so it sees only
        // the registrations this test makes.
        assertNull(push.initialize(activity))
        push.addListener(object : PushRegisterListener {
            override fun onPushRegister(
                initSettings: GamebaseToastPushInitSettings, pushConfiguration: PushConfiguration,
                notificationOptions: GamebaseNotificationOptions?, exception: GamebaseException?
            ) {
                registered.add(exception)
            }
        })
    }

    @After
    fun tearDown() {
        System.clearProperty("cynovio.push.server_url")
        server.shutdown()
    }

    /**
     * Polls the reference for up to 10 seconds, idling the main looper between sleeps so callbacks
     * posted there run; fail is called once the deadline passes with no value.
     */
    private fun <T> await(ref: AtomicReference<T>): T {
        val end = System.currentTimeMillis() + 10000
        while (ref.get() == null) {
            if (System.currentTimeMillis() > end) fail("no answer")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return ref.get()
    }

    private fun register() {
        // A successful register passes a null error, which on its own would look like no answer to
        // await. Wrapping it in a one-element array makes the answer non-null either way.
        val done = AtomicReference<Array<GamebaseException?>>()
        // queryPush2 below must return these three flags: push enabled, ad agreement, and no night
        // ad agreement.
        ToastPushNullChecker.registerPush2(push, activity, PushConfiguration(true, true, false, "ko")) { e -> done.set(arrayOf(e)) }
        assertNull(await(done)[0])
    }

    private fun token(): GamebasePushTokenInfo {
        val info = AtomicReference<GamebasePushTokenInfo>()
        ToastPushNullChecker.queryTokenInfo2(push, activity) { tokenInfo, e ->
            assertNull(e)
            info.set(tokenInfo)
        }
        return await(info)
    }

    @Test
    fun registerThenQueryAndRegisterAgainForANewUser() {
        register()
        // The listener saw exactly one registration, and it had no error.
        assertEquals(listOf<GamebaseException?>(null), registered)

        val configuration = AtomicReference<PushConfiguration>()
        ToastPushNullChecker.queryPush2(push, activity) { pushConfiguration, e ->
            assertNull(e)
            configuration.set(pushConfiguration)
        }
        assertTrue(await(configuration).pushEnabled)
        assertTrue(configuration.get().adAgreement)
        assertFalse(configuration.get().adAgreementNight)
        val token = token().token
        // The server keeps registrations by app key and token; this first one carries user-1.
        assertEquals("user-1", server.registration("push-key", token).getString("uid"))

        // Another user logs in: the next registration registers the token for that user.
        SdkInfo.setUserId("user-2")
        // Idling lets anything the user change posted to the main looper run before registering
        // again.
        shadowOf(Looper.getMainLooper()).idle()
        register()
        // The token is queried again, and the server's record for it now carries user-2.
        assertEquals("user-2", server.registration("push-key", token().token).getString("uid"))
    }
}
