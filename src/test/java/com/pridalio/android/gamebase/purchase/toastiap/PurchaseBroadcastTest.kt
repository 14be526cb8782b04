/*
 * Follows a promotion from the store to the game's event handlers. The test initializes the facade
 * and logs in as guest against a local gateway, then registers a handler. It has PlayStoreStandIn
 * record a redeemed promotion and sends the PURCHASES_UPDATED broadcast to the app's own package.
 * The purchase module then reprocesses the store's purchases. The promotion must arrive as a
 * purchaseUpdated event whose JSON data carries the Promo type, the item and the logged-in user's
 * id. Every step is asynchronous, so waitFor advances the main looper until each one is seen.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.cynovio.android.iap.mobill.MobillServer
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseInitProvider
import com.pridalio.android.gamebase.event.GamebaseEventHandler
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.billing.PlayStoreStandIn
import standin.gateway.GatewayStandIn
import standin.gateway.authApis
import standin.gateway.coreApis
import standin.mobill.MobillStandInServer

/**
 * The Play Store's PURCHASES_UPDATED broadcast after a promotion code was redeemed in the store:
 * the manifest's receiver hands it to GamebaseToastIap, whose consumable query reprocesses the
 * store's purchases, and the promotion reaches the event handlers as purchaseUpdated.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseBroadcastTest {
    /**
     * The gateway serves the core and auth APIs from the data folder; it starts only when
     * initialize asks it for its URL.
     */
    private val gateway = GatewayStandIn(File("stubs/server/standin/gateway/data")).also { coreApis(it); authApis(it) }
    private val server = MobillStandInServer(java.util.Locale.getDefault().country, File("stubs/server/standin/mobill/products.json").readText())
    /**
     * A copy-on-write list, so waitFor can read it while the handler adds to it without the two
     * clashing.
     */
    private val events = CopyOnWriteArrayList<GamebaseEventMessage>()
    private val handler = GamebaseEventHandler { events.add(it) }

    @After
    fun tearDown() {
        Gamebase.removeEventHandler(handler)
        MobillServer.setUrl(null)
        server.stop()
        gateway.stop()
        System.clearProperty("billing.client")
    }

    /**
     * Each round advances the main looper's clock by 10 ms and sleeps 10 ms, for up to 20 seconds.
     * done is checked once more after the loop, so success in the last round still passes.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        if (!done()) throw AssertionError("no $what")
    }

    @Test
    fun theBroadcastAfterARedeemedPromotionEndsInPurchaseUpdated() {
        // Set inside the test and before initialize, so the purchase module loads the billing
        // client class named here.
        System.setProperty("billing.client", PlayStoreStandIn::class.java.name)
        PlayStoreStandIn.reset()
        MobillServer.setUrl(server.start())
        // Creates the init provider that the manifest declares, since Robolectric does not start
        // it by itself.
        Robolectric.setupContentProvider(GamebaseInitProvider::class.java)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var initialized = false
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder("6ypq5kwa", "1.0.0", "GG").setServerUrl(gateway.start()).build()) { _, e ->
            assertNull(e)
            initialized = true
        }
        waitFor("initialize") { initialized }
        var loggedIn = false
        Gamebase.login(activity, "guest") { token, e -> assertNull(e); loggedIn = token != null }
        waitFor("login") { loggedIn }
        // The handler is registered only after login, so events raised during initialize or login
        // are not collected.
        Gamebase.addEventHandler(handler)

        PlayStoreStandIn.redeemPromotion(activity, "gem_500")
        // setPackage limits the broadcast to this app, whose manifest receiver passes it on to the
        // purchase module.
        activity.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(activity.packageName))

        waitFor("purchaseUpdated") { events.any { it.category == "purchaseUpdated" } }
        // The first purchaseUpdated event is read, even if more than one has arrived.
        val receipt = JSONObject(events.first { it.category == "purchaseUpdated" }.data)
        assertEquals("Promo", receipt.getString("purchaseType"))
        assertEquals("gem_500", receipt.getString("marketItemId"))
        assertEquals(Gamebase.getUserID(), receipt.getString("userId"))
    }
}
