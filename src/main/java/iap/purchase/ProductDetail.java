/*
 * Extends a server product with the store's price, currency code and localized price text, and
 * adds those three to the product's JSON.
 */
package iap.purchase;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server product with the store's price for it.
 */
public class ProductDetail extends ProductItem {
    private final float price;
    private final String currency;
    private final String localizedPrice;

    /**
     * The item's fields are copied through ProductItem's copy constructor.
     */
    public ProductDetail(@NonNull ProductItem item, float price, String currency, String localizedPrice) {
        super(item);
        this.price = price;
        this.currency = currency;
        this.localizedPrice = localizedPrice;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    @Override
    JSONObject toJson() throws JSONException {
        // price is always written. currency and localizedPrice are left out when they are null.
        return super.toJson()
                .put("price", price)
                .putOpt("currency", currency)
                .putOpt("localizedPrice", localizedPrice);
    }
}
