package x9;

/**
 * A purchase without a reservation: verified with the product's price and currency.
 */
public class AccountPurchaseSource extends PurchaseSource {
    private final float price;
    private final String currency;

    /**
     * Nothing is checked here: a NaN price or a null currency is kept as given.
     */
    public AccountPurchaseSource(String accountId, String productType, float price, String currency) {
        super(accountId, productType);
        this.price = price;
        this.currency = currency;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
