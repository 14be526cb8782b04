/*
 * Runs the purchase adapter that PurchaseProvider creates through a full store flow under
 * Robolectric. setUp names PlayStoreStandIn as the billing client through the billing.client
 * system property and starts MobillStandInServer on the catalog. It then initializes the adapter,
 * so each test begins with a ready adapter. The test lists the products, buys twice and queries
 * the unconsumed purchases. Every adapter call answers through a callback, so await runs the main
 * looper until that callback has filled an AtomicReference. tearDown clears the server URL and the
 * property so the next test starts from nothing.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import android.os.Looper
import app.core.SdkInfo
import com.cynovio.android.iap.mobill.MobillServer
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.billing.PlayStoreStandIn
import standin.mobill.MobillStandInServer

/**
 * The store adapter as GamebaseToastIap loads it (PurchaseProvider), over the IAP delegate, the
 * store service, the Play Store stand-in and the purchase server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseAdapterTest {
    private lateinit var server: MobillStandInServer
    private lateinit var activity: Activity
    private lateinit var adapter: GamebaseToastPurchasable

    @Before
    fun setUp() {
        // The property is set before the adapter is created, so the adapter loads the billing
        // client class named here; reset returns that class to its first state.
        System.setProperty("billing.client", PlayStoreStandIn::class.java.name)
        PlayStoreStandIn.reset()
        // The server is built for the default locale's country, with the catalog read from
        // products.json. start returns the URL that MobillServer then sends its calls to.
        server = MobillStandInServer(java.util.Locale.getDefault().country, File("stubs/server/standin/mobill/products.json").readText())
        MobillServer.setUrl(server.start())
        SdkInfo.setUserId("user-1")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        adapter = PurchaseProvider.newToastPurchasable()
        // init answers null when it succeeded, so any returned error fails setUp here.
        assertNull(adapter.init(GamebaseToastIapConfiguration(activity, "iap-key", mapOf("GG" to "1"), "GG", "real", false)))
        // Runs whatever init posted to the main looper before a test makes its first call.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        MobillServer.setUrl(null)
        server.stop()
        System.clearProperty("billing.client")
    }

    /**
     * Polls for up to 20 seconds; each round runs pending main-looper tasks, where the callbacks
     * are delivered, then sleeps 5 ms. A null value means no answer yet, so a callback that sets
     * null would be waited on until the timeout.
     */
    private fun <T> await(ref: AtomicReference<T>): T {
        val end = System.currentTimeMillis() + 20000
        while (ref.get() == null) {
            if (System.currentTimeMillis() > end) fail("no answer")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return ref.get()
    }

    private fun purchase(productId: String): Pair<PurchasableReceipt?, GamebaseException?> {
        val result = AtomicReference<Pair<PurchasableReceipt?, GamebaseException?>>()
        // The game-side id is the product id prefixed with gb_, e.g. gb_gem_500. Receipt and error
        // are stored as one pair, so await sees both at once.
        adapter.purchase(activity, "GG", productId, "gb_$productId", JSONObject(), null) { receipt, e -> result.set(receipt to e) }
        return await(result)
    }

    @Test
    fun itemsArePurchasedCancelledUnpaidAndPaidOnesStayUnconsumed() {
        val items = AtomicReference<List<PurchasableItem>>()
        adapter.requestProductDetails(activity, "GG") { valid, _, e ->
            assertNull(e)
            items.set(valid)
        }
        // Sorted, so the check does not depend on the order in which the store lists the products.
        assertEquals(listOf("gem_100", "gem_500", "vip_month"), await(items).map { it.marketItemId }.sorted())

        // The store answers unpaid: the purchase ends in the user's cancel.
        val (cancelled, cancelError) = purchase("gem_100")
        assertNull(cancelled)
        assertEquals(GamebaseError.PURCHASE_USER_CANCELED, cancelError!!.code)

        // Arms a paid answer before the second purchase, so gem_500 succeeds where gem_100 ended
        // in a cancel.
        PlayStoreStandIn.answerNextPurchasePaid()
        val (receipt, e) = purchase("gem_500")
        assertNull(e)
        assertEquals("gem_500", receipt!!.marketItemId)
        assertNotNull(receipt.paymentSeq)

        val unconsumed = AtomicReference<List<PurchasableReceipt>>()
        adapter.requestConsumablePurchases(activity, "GG", PurchasableConfiguration.newBuilder().build()) { list, error ->
            assertNull(error)
            unconsumed.set(list)
        }
        // The paid purchase has not been consumed, so its paymentSeq must appear among the
        // consumable purchases.
        assertTrue(await(unconsumed).any { it.paymentSeq == receipt.paymentSeq })
    }
}
