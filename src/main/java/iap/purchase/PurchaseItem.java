/*
 * Presents a Purchase2 record in the library's own terms. Each getter forwards to the wrapped
 * record, and some use another name: storeCode comes from the market id and purchaseType from the
 * special purchase type. The extras map is fetched once, in the constructor, and getExtra looks
 * keys up in it.
 */
package iap.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.mobill.Purchase2;

import java.util.Map;

import org.json.JSONException;

/**
 * A purchase as the purchase server knows it (verified, consumable or activated).
 */
public class PurchaseItem {
    private final Purchase2 purchase;
    private final Map<String, String> extras;

    public PurchaseItem(@NonNull Purchase2 purchase) throws JSONException {
        this.purchase = purchase;
        // Fetched only here. A null map makes getExtra return null for every key.
        this.extras = purchase.getExtras();
    }

    @Nullable
    public String getAccessToken() {
        return purchase.getAccessToken();
    }

    @Nullable
    public String getDeveloperPayload() {
        return purchase.getDeveloperPayload();
    }

    /**
     * Both times come from the record's millisecond fields.
     */
    public long getExpiryTime() {
        return purchase.getExpiryTimeMillis();
    }

    /**
     * A field the server sent beyond the known ones (such as "gamebasePayload"), or null.
     */
    @Nullable
    public String getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }

    @Nullable
    public String getOriginalPaymentId() {
        return purchase.getOriginalPaymentId();
    }

    @Nullable
    public String getPaymentId() {
        return purchase.getPaymentId();
    }

    @Nullable
    public String getPaymentSeq() {
        return purchase.getPaymentSeq();
    }

    public float getPrice() {
        return purchase.getPrice();
    }

    @Nullable
    public String getCurrency() {
        return purchase.getCurrency();
    }

    @Nullable
    public String getProductId() {
        return purchase.getProductId();
    }

    @Nullable
    public String getProductSeq() {
        return purchase.getProductSeq();
    }

    @Nullable
    public String getProductType() {
        return purchase.getProductType();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTimeMillis();
    }

    @Nullable
    public String getPurchaseType() {
        // The purchase type is the record's special purchase type.
        return purchase.getSpecialPurchaseType();
    }

    @Nullable
    public String getStoreCode() {
        // The store code is the record's market id.
        return purchase.getMarketId();
    }

    @Nullable
    public String getUserId() {
        return purchase.getUserId();
    }

    @NonNull
    public String getJson() {
        // The JSON text is the wrapped record's toString, and this class's toString returns it in
        // turn.
        return purchase.toString();
    }

    @NonNull
    @Override
    public String toString() {
        return getJson();
    }
}
