/*
 * Holds a product as the purchase server registers it: ids, type, name, description and whether it
 * is active. It renders the product as JSON for getJson and toString. ProductDetail reuses the
 * copy constructor and extends toJson.
 */
package iap.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product registered on the purchase server.
 */
public class ProductItem {
    private final String productId;
    private final String productSeq;
    private final String productType;
    private final String productName;
    private final String description;
    private final boolean activated;

    public ProductItem(String productId, String productSeq, String productType,
                       String productName, String description, boolean activated) {
        this.productId = productId;
        this.productSeq = productSeq;
        this.productType = productType;
        this.productName = productName;
        this.description = description;
        this.activated = activated;
    }

    /**
     * Copies the fields one by one, for subclasses that wrap an existing item.
     */
    protected ProductItem(@NonNull ProductItem item) {
        this(item.productId, item.productSeq, item.productType, item.productName, item.description, item.activated);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductSeq() {
        return productSeq;
    }

    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getProductName() {
        return productName;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public boolean isActivated() {
        return activated;
    }

    JSONObject toJson() throws JSONException {
        // putOpt leaves out null strings, so a product without a name gives JSON with no
        // productName key. The activated key is always present.
        return new JSONObject()
                .putOpt("productId", productId)
                .putOpt("productSeq", productSeq)
                .putOpt("productType", productType)
                .putOpt("productName", productName)
                .putOpt("description", description)
                .put("activated", activated);
    }

    @NonNull
    public String getJson() {
        // A JSONException falls back to "{}", so callers get text instead of an exception. For
        // example, a ProductDetail with a NaN price makes put throw, and the result is "{}".
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @NonNull
    @Override
    public String toString() {
        return getJson();
    }
}
