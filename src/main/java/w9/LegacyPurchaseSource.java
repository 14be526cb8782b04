package w9;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

import x9.AccountPurchaseSource;
import x9.PurchaseSource;
import x9.PurchaseSourceParser;

/**
 * The purchase source of a purchase made by the previous version, whose developer payload
 * names the user and product type ({"userId", "productType"}, with "price" and "currency" when
 * it kept them).
 */
public final class LegacyPurchaseSource {
    private LegacyPurchaseSource() {
    }

    @Nullable
    public static PurchaseSource parse(Purchase purchase) {
        JSONObject payload = PurchaseSourceParser.readPayload(purchase);
        // A payload without "price", or with an empty currency, gives null rather than a source
        // without a price.
        if (payload == null || !payload.has("price") || payload.optString("currency", "").isEmpty()) {
            return null;
        }
        // optDouble gives NaN when "price" cannot be read as a number. The value is narrowed to
        // float, so 1.99 becomes 1.99f.
        return create(purchase, (float) payload.optDouble("price"), payload.optString("currency"));
    }

    /**
     * Null when the payload does not name the user; the purchase is then taken as the current
     * user's.
     */
    @Nullable
    public static PurchaseSource create(Purchase purchase, float price, String currency) {
        // The payload is parsed again from the purchase, so parse reads it twice.
        JSONObject payload = PurchaseSourceParser.readPayload(purchase);
        if (payload == null) {
            return null;
        }
        String userId = payload.optString("userId", "");
        String productType = payload.optString("productType", "");
        // Both fields must be non-empty. Price and currency are not checked here.
        if (userId.isEmpty() || productType.isEmpty()) {
            return null;
        }
        return new AccountPurchaseSource(userId, productType, price, currency);
    }
}
