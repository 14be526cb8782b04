package billing;

/**
 * The product and user identity shared by purchase receipts and subscription statuses.
 */
public interface PurchasableData {
    String getGamebaseProductId();

    /**
     * The store's own item ID, as opposed to the Gamebase product ID.
     */
    String getMarketItemId();

    String getUserId();

    /**
     * Setters let the product and the user be filled in after the data is built.
     */
    void setGamebaseProductId(String gamebaseProductId);

    void setUserId(String userId);
}
