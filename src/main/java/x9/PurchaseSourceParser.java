/*
 * Turns a purchase's developer payload into a ProfilePurchaseSource. readPayload parses the
 * payload string as JSON, and parse then requires non-empty userId, productType and paymentSeq
 * fields before building the source. Every failure, whether no payload, bad JSON or a missing or
 * empty field, gives null rather than an exception.
 */
package x9;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the purchase source that an app wrote into a purchase's developer payload as JSON:
 * {"userId", "productType", "paymentSeq"}. Anything else gives null.
 */
public final class PurchaseSourceParser {
    private PurchaseSourceParser() {
    }

    @Nullable
    public static PurchaseSource parse(Purchase purchase) {
        JSONObject payload = readPayload(purchase);
        if (payload == null) {
            return null;
        }
        String userId = payload.optString("userId", "");
        String productType = payload.optString("productType", "");
        String paymentSeq = payload.optString("paymentSeq", "");
        // optString returns its "" default for absent keys, so this one check covers both missing
        // and empty fields; for example {"userId":"u","productType":"p"} gives null.
        if (userId.isEmpty() || productType.isEmpty() || paymentSeq.isEmpty()) {
            return null;
        }
        return new ProfilePurchaseSource(userId, productType, paymentSeq);
    }

    @Nullable
    public static JSONObject readPayload(Purchase purchase) {
        String developerPayload = purchase.getDeveloperPayload();
        if (developerPayload == null || developerPayload.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(developerPayload);
        } catch (JSONException e) {
            return null;
        }
    }
}
