/*
 * Runs the in-app purchase service built for store code "GG" under Robolectric, against a local
 * MobillStandInServer and the PlayStoreStandIn billing client. It checks the product list, a
 * purchase the store answers unpaid and a paid purchase. setUp sets the billing.client system
 * property and MobillServer's URL before building the service, and tearDown undoes both, so each
 * test starts with a reset store and a fresh server. Results reach the test through the service's
 * result callback into a synchronized list, or through AtomicReferences. await and purchase poll
 * these while idling the main looper, so callbacks posted there can run.
 */
package com.cynovio.android.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.cynovio.android.iap.IapServices;
import com.cynovio.android.iap.mobill.MobillServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.IapService;
import core.ServiceConfig;
import core.ServiceZone;
import iap.purchase.ErrorInfo;
import iap.purchase.ProductDetail;
import iap.purchase.PurchaseData;
import iap.purchase.PurchaseItem;
import iap.purchase.PurchaseRequest;
import iap.purchase.QueryOptions;
import standin.billing.PlayStoreStandIn;
import standin.mobill.MobillStandInServer;

/**
 * The store service ("GG") through the billing library's client types, the Play Store stand-in
 * and the purchase server stand-in: products, a cancelled purchase, a paid purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleIapServiceTest {
    /**
     * Three server products; gem_900 is the one the products test expects as the only invalid
     * product, next to the two valid ones.
     */
    private static final String PRODUCTS = "[{\"productId\":\"gem_100\",\"productSeq\":\"1001\","
            + "\"productType\":\"CONSUMABLE\",\"productName\":\"100 gems\",\"activated\":true},"
            + "{\"productId\":\"gem_500\",\"productSeq\":\"1002\",\"productType\":\"CONSUMABLE\","
            + "\"productName\":\"500 gems\",\"activated\":true},"
            + "{\"productId\":\"gem_900\",\"productSeq\":\"1003\",\"productType\":\"CONSUMABLE\","
            + "\"productName\":\"not in the store\",\"activated\":true}]";

    /**
     * Filled by the service's result callback and read by purchase; the synchronized wrapper lets
     * the callback add from a thread other than the polling one.
     */
    private final List<PurchaseData> results = Collections.synchronizedList(new ArrayList<PurchaseData>());
    private MobillStandInServer server;
    private IapService service;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The property names the billing client class by its fully qualified name; it is set
        // before newService builds the service and cleared in tearDown.
        System.setProperty("billing.client", PlayStoreStandIn.class.getName());
        PlayStoreStandIn.reset();
        // The server gets the default locale's country, so its replies carry the country the
        // runtime reports.
        server = new MobillStandInServer(Locale.getDefault().getCountry(), PRODUCTS);
        // start returns the server's URL, which MobillServer holds statically for every client
        // until tearDown sets it back to null.
        MobillServer.setUrl(server.start());
        Application app = RuntimeEnvironment.getApplication();
        // results::addAll adds every list of PurchaseData the service reports, in the order they
        // arrive.
        service = IapServices.newService(ServiceConfig.newBuilder(app)
                .setAppKey("app-key")
                .setStoreCode("GG")
                .setServiceZone(ServiceZone.REAL)
                .setResultCallback(results::addAll)
                .build());
        service.setUserId("user-1");
        final AtomicReference<ErrorInfo> setup = new AtomicReference<>();
        service.startSetup(setup::set);
        // A fully created activity is needed before launchPurchaseFlow can be given one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // The service is disposed first, while the server and its URL are still in place.
        service.dispose();
        MobillServer.setUrl(null);
        server.stop();
        System.clearProperty("billing.client");
    }

    /**
     * Polls until the reference is set, for up to 20 seconds. Each round idles Robolectric's main
     * looper, which otherwise holds callbacks that are posted to the main thread.
     */
    private static void await(AtomicReference<?> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private PurchaseData purchase(String productId) throws InterruptedException {
        // Cleared first so that results.get(0) is the outcome of this purchase, not of an earlier
        // one in the same test.
        results.clear();
        final AtomicReference<PurchaseData> result = new AtomicReference<>();
        service.launchPurchaseFlow(activity, PurchaseRequest.newBuilder().setProductId(productId).build());
        long end = System.currentTimeMillis() + 20000;
        // Waits for the first callback list that is not empty; any later results are ignored.
        while (results.isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no purchase result");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return results.get(0);
    }

    @Test
    public void productsAreThoseOfTheServerThatTheStoreKnows() throws Exception {
        final AtomicReference<IapService.ProductsResult> products = new AtomicReference<>();
        // Only the value is kept; the first callback argument is not checked.
        service.queryProducts((result, value) -> products.set(value));
        await(products);

        List<String> ids = new ArrayList<>();
        for (ProductDetail detail : products.get().getProducts()) {
            ids.add(detail.getProductId());
        }
        // Sorting makes the check independent of the order in which the service returns products.
        Collections.sort(ids);
        assertEquals(List.of("gem_100", "gem_500"), ids);
        // gem_900 exists on the server but not in the store, so it is listed as invalid rather
        // than dropped.
        assertEquals(1, products.get().getInvalidProducts().size());
        assertEquals("gem_900", products.get().getInvalidProducts().get(0).getProductId());
    }

    @Test
    public void purchaseEndsCancelledWhileTheStoreAnswersUnpaid() throws Exception {
        PurchaseData result = purchase("gem_100");
        assertEquals(1, result.getCode());
        // The server logged payment activity even though the purchase did not succeed; >= 1 allows
        // more than one log entry.
        assertTrue(server.getPaymentLogs().size() >= 1);
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        // Queues a paid answer for the next purchase; without it the flow ends as in the cancelled
        // test.
        PlayStoreStandIn.answerNextPurchasePaid();
        PurchaseData result = purchase("gem_100");
        assertTrue(result.toString(), result.isSuccess());
        PurchaseItem item = result.getPurchase();
        assertEquals("gem_100", item.getProductId());
        assertEquals("user-1", item.getUserId());

        // The server keeps the verified purchase for the game to deliver, listed once.
        final AtomicReference<List<PurchaseItem>> unconsumed = new AtomicReference<>();
        // Default QueryOptions; the reply list is awaited like any other callback value.
        service.queryConsumablePurchases(QueryOptions.newBuilder().build(), (r, list) -> unconsumed.set(list));
        await(unconsumed);
        assertEquals(1, unconsumed.get().size());
        // The matching paymentSeq ties the listed purchase to the one just made.
        assertEquals(item.getPaymentSeq(), unconsumed.get().get(0).getPaymentSeq());

        // Consumed at the store: it owns no purchase any more.
        final app.billing.BillingClient store = new app.billing.BillingClient.BillingClientBuilder(activity).build();
        final AtomicReference<Object> owned = new AtomicReference<>();
        // queryPurchases runs on a new thread instead of the setup callback's thread. An exception
        // is stored in owned, so await ends and the assertion shows it rather than timing out.
        store.startSetup(r -> new Thread(() -> {
            try {
                owned.set(store.queryPurchases("inapp"));
            } catch (Exception e) {
                owned.set(e);
            }
        }).start());
        await(owned);
        // An empty list means the purchase was consumed at the store after it was verified.
        assertEquals(Collections.emptyList(), owned.get());
    }
}
