package x9;

/**
 * Who made a store purchase and for which product type, as read from the purchase itself
 * (when it was not made through a reservation of this version).
 */
public abstract class PurchaseSource {
    private final String accountId;
    private final String productType;

    /**
     * Package-private, so only subclasses in this package can call it.
     */
    PurchaseSource(String accountId, String productType) {
        this.accountId = accountId;
        this.productType = productType;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getProductType() {
        return productType;
    }
}
