/*
 * Robolectric tests of PurchaseInfoMapper.toPurchaseInfo on SubscriptionStatus objects built from
 * one fixed JSON status, varying only referenceStatus or paymentSeq. RENEWED, ON_HOLD and EXPIRED
 * map to codes 0, 5 and 13. PENDING maps to 9999, keeping its name as the description and the
 * gamebasePayload string as an extra. An empty payment sequence raises the
 * IapErrors.PAYMENT_SEQUENCE_IS_EMPTY instance itself.
 */
package com.cynovio.android.iap.mobill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.cynovio.android.iap.IapException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import iap.purchase.IapErrors;
import iap.purchase.PurchaseInfoMapper;

/**
 * The purchase server's subscription statuses as the library's model: status codes from the
 * reference status, and the fields a status cannot lack.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionStatusMappingTest {

    private static SubscriptionStatus status(String referenceStatus) throws Exception {
        return new SubscriptionStatus(json(referenceStatus));
    }

    private static JSONObject json(String referenceStatus) throws Exception {
        // Every field is filled, so a test can blank one field with put and see only that field's
        // check fail.
        return new JSONObject()
                .put("marketId", "GG").put("paymentSeq", "2024001").put("productId", "sub_month")
                .put("productSeq", "2001").put("productType", "AUTO_RENEWABLE").put("userId", "user-1")
                .put("currency", "KRW").put("accessToken", "token-1").put("price", 1200)
                .put("referenceStatus", referenceStatus)
                .put("gamebasePayload", "{\"gamebaseProductId\":\"g1\"}");
    }

    @Test
    public void referenceStatusesBecomeStatusCodes() throws Exception {
        assertEquals(0, PurchaseInfoMapper.toPurchaseInfo(status("RENEWED")).getStatusCode());
        assertEquals(5, PurchaseInfoMapper.toPurchaseInfo(status("ON_HOLD")).getStatusCode());
        assertEquals(13, PurchaseInfoMapper.toPurchaseInfo(status("EXPIRED")).getStatusCode());
        // Unknown and pending statuses share 9999; the description keeps the server's name.
        iap.purchase.SubscriptionStatus pending = PurchaseInfoMapper.toPurchaseInfo(status("PENDING"));
        assertEquals(9999, pending.getStatusCode());
        assertEquals("PENDING", pending.getStatusDescription());
        assertEquals("{\"gamebaseProductId\":\"g1\"}", pending.getExtra("gamebasePayload"));
    }

    @Test
    public void statusWithoutPaymentSequenceIsRejected() throws Exception {
        // put replaces the filled paymentSeq with an empty string before the status is built.
        SubscriptionStatus status = new SubscriptionStatus(json("RENEWED").put("paymentSeq", ""));
        try {
            PurchaseInfoMapper.toPurchaseInfo(status);
            fail("A status without payment sequence should be rejected.");
        } catch (IapException e) {
            // assertSame rather than equality: the mapper throws that one predefined error object.
            assertSame(IapErrors.PAYMENT_SEQUENCE_IS_EMPTY, e);
        }
    }
}
