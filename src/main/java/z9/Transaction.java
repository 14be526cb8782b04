package z9;

import androidx.annotation.NonNull;

/**
 * What the library knows about a purchase before the purchase server verifies it: the product
 * and the user (by obfuscated account ID).
 */
public abstract class Transaction {
    private final String productType;
    private final String productId;
    private final String obfuscatedAccountId;

    Transaction(String productType, String productId, String obfuscatedAccountId) {
        this.productType = productType;
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /**
     * True when the store purchase was made by this transaction's user.
     */
    public boolean matchesIdentifier(String obfuscatedAccountId) {
        // A transaction with a null account ID matches nothing, not even a null argument.
        // Comparison is exact and case-sensitive.
        return this.obfuscatedAccountId != null && this.obfuscatedAccountId.equals(obfuscatedAccountId);
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "(productType: " + productType + ", productId: " + productId + ")";
    }
}
