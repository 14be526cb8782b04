/*
 * Drives MobillClient directly against a local MobillStandInServer whose URL is set in
 * MobillServer for each test. It covers the full reserve, verify, complete and list path for one
 * consumable, a reply refused for a country mismatch, and the failure when no server URL is set.
 * Every client call goes through onWorker on one background thread, which rethrows the call's own
 * exception, so tests catch MobillException as if they had called directly. The server is built
 * for KR, the same country as the main client.
 */
package com.cynovio.android.iap.mobill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import core.ServiceZone;
import standin.mobill.MobillStandInServer;

/**
 * The purchase server client through its settings, requests and reply envelopes, against the
 * stand-in purchase server.
 */
@RunWith(RobolectricTestRunner.class)
public class MobillClientTest {
    /**
     * gem_100 is activated and old_pack is not, so a query for activated products returns only
     * gem_100.
     */
    private static final String PRODUCTS = "[{\"productId\":\"gem_100\",\"productSeq\":\"1001\","
            + "\"productType\":\"CONSUMABLE\",\"productName\":\"100 gems\",\"activated\":true},"
            + "{\"productId\":\"old_pack\",\"productSeq\":\"1002\",\"productType\":\"CONSUMABLE\","
            + "\"productName\":\"old\",\"activated\":false}]";

    /**
     * One thread is reused by every onWorker call and stopped in tearDown.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private MobillStandInServer server;
    private MobillClient client;

    @Before
    public void setUp() throws Exception {
        server = new MobillStandInServer("KR", PRODUCTS);
        MobillServer.setUrl(server.start());
        client = new MobillClient.Builder()
                .setAppKey("app-key")
                .setServiceZone(ServiceZone.REAL)
                .setCountryCode("KR")
                .build();
        client.setUserId("user-1");
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the static URL keeps later tests from reaching this stopped server.
        MobillServer.setUrl(null);
        server.stop();
        worker.shutdownNow();
    }

    // The client blocks on the network, which it refuses on the main thread.
    private <T> T onWorker(Callable<T> call) throws Exception {
        try {
            return worker.submit(call).get();
        } catch (ExecutionException e) {
            // Unwraps the ExecutionException so the caller sees the exception that the client call
            // itself threw.
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void reservedPurchaseIsVerifiedCompletedAndListedAsConsumable() throws Exception {
        List<ProductDetails> products = onWorker(() -> client.queryProductDetails(
                ActivatedStatus.builder().setActivated(true).build()));
        // old_pack is filtered out because only activated products were asked for.
        assertEquals(1, products.size());
        assertEquals("gem_100", products.get(0).getProductId());

        // The extras map carries a JSON string, which verifyPurchase later returns unchanged in
        // the purchase's extras.
        final Reservation reservation = onWorker(() -> client.reservePurchase(ReservePurchaseRequest.builder()
                .setProductId("gem_100").setProductType("CONSUMABLE").setPrice(1.99f).setCurrencyCode("USD")
                .setUserId("user-1").setCountryCode("KR").setPayload("payload")
                .setExtras(Collections.singletonMap("gamebasePayload", "{\"gamebaseProductId\":\"g1\"}"))
                .build()));
        assertNotNull(reservation.getPaymentSeq());

        // Plain JSON receipt; its orderId comes back as the purchase's paymentId below.
        String receipt = new JSONObject().put("productId", "gem_100").put("orderId", "GPA.1").toString();
        // The reservation's paymentSeq links this receipt to the reservation, and the reply
        // carries the reservation's access token.
        Purchase2 purchase = onWorker(() -> client.verifyPurchase(VerifyPurchaseRequest.builder()
                .setProductId("gem_100").setPaymentSequence(reservation.getPaymentSeq())
                .setPurchaseData(receipt).setPayload("sig").build()));
        assertEquals("user-1", purchase.getUserId());
        assertEquals("GPA.1", purchase.getPaymentId());
        assertEquals(reservation.getAccessToken(), purchase.getAccessToken());
        assertEquals("{\"gamebaseProductId\":\"g1\"}", purchase.getExtras().get("gamebasePayload"));

        // The same params object is sent twice, so the second call asks for a status the purchase
        // already has.
        final ChangePurchaseStatusParams completed = ChangePurchaseStatusParams.builder()
                .setAccessToken(purchase.getAccessToken()).setStatus("VERIFY_COMPLETED").build();
        onWorker(() -> {
            client.changePurchaseStatus(completed);
            return null;
        });

        // After VERIFY_COMPLETED the purchase is listed as consumable, once, under the
        // reservation's paymentSeq.
        List<Purchase2> consumable = onWorker(() -> client.queryConsumablePurchases(
                new ConsumableQuery.ConsumableQueryBuilder().setUserId("user-1").build()));
        assertEquals(1, consumable.size());
        assertEquals(reservation.getPaymentSeq(), consumable.get(0).getPaymentSeq());

        // A second change to the same status is refused with the server's code and trace error.
        try {
            onWorker(() -> {
                client.changePurchaseStatus(completed);
                return null;
            });
            fail("The repeated status change should fail.");
        } catch (MobillException e) {
            // The code is read from the error the server sent, and the cause must be the trace
            // exception.
            assertEquals(104, e.getError().getCode());
            assertTrue(e.getCause() instanceof MobillTraceException);
        }
    }

    @Test
    public void productReplyForAnotherCountryIsRefused() throws Exception {
        // A second client with country JP talks to a server that answers for KR.
        MobillClient japanese = new MobillClient.Builder()
                .setAppKey("app-key").setServiceZone(ServiceZone.REAL).setCountryCode("JP").build();
        japanese.setUserId("user-1");
        try {
            onWorker(() -> japanese.queryProductDetails(ActivatedStatus.builder().setActivated(false).build()));
            fail("A reply for KR should not be accepted by a JP client.");
        } catch (MobillException e) {
            // assertSame requires the shared COUNTRY_CODE_MISMATCH instance itself, not just an
            // exception with the same code.
            assertSame(MobillErrors.COUNTRY_CODE_MISMATCH, e);
        }
    }

    @Test
    public void withoutServerUrlSettingEveryRequestFailsAsUnknownError() throws Exception {
        // Cleared inside the test, after setUp set it, so only this test runs without a URL;
        // tearDown clears it again.
        MobillServer.setUrl(null);
        try {
            onWorker(() -> client.queryActivatedPurchases(
                    new ActivatedQuery.ActivatedQueryBuilder().setUserId("user-1").build()));
            fail("No request can be made without the server URL setting.");
        } catch (MobillException e) {
            assertEquals(9, e.getError().getCode());
        }
    }
}
