package x9;

/**
 * A purchase that names its reservation (payment sequence) on the purchase server.
 */
public class ProfilePurchaseSource extends PurchaseSource {
    private final String paymentSeq;

    public ProfilePurchaseSource(String accountId, String productType, String paymentSeq) {
        super(accountId, productType);
        this.paymentSeq = paymentSeq;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * The same value as getAccountId; the parser stores the payload's "userId" there.
     */
    public String getUserId() {
        return getAccountId();
    }
}
