package z9;

import androidx.annotation.Nullable;

/**
 * A store purchase without a reservation (made by an earlier version, or not found on the
 * server): it is verified with the product's price and currency.
 */
public class TokenTransaction extends Transaction {
    private final float price;
    private final String currency;

    /**
     * Package-private: made by PurchaseInfoBuilder.fromAccount, which checks type and ID but not
     * price or currency.
     */
    TokenTransaction(String productType, String productId, String obfuscatedAccountId, float price, String currency) {
        super(productType, productId, obfuscatedAccountId);
        this.price = price;
        this.currency = currency;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * No reservation, so no payment sequence.
     */
    @Nullable
    public String getPaymentSeq() {
        return null;
    }

    /**
     * Always null: without a reservation there is no access token to change the purchase's status.
     */
    @Nullable
    public String getAccessToken() {
        return null;
    }
}
