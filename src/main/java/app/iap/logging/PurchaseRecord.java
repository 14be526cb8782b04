/*
 * Holds the optional pieces of purchase data that an IAP log event can carry, for IapLoggerImpl to
 * flatten into log fields. Instances are made only through the nested builder, whose setters write
 * straight into one record and return the builder for chaining; build() hands back that same
 * record. Every field starts null, and any left unset is skipped when the event is built.
 */
package app.iap.logging;

import com.android.billingclient.api.Purchase;

import java.util.List;

import iap.purchase.ProductDetail;
import iap.purchase.ProductItem;
import iap.purchase.PurchaseItem;
import iap.purchase.ReservationItem;
import iap.purchase.SubscriptionStatus;

public class PurchaseRecord {
    private Purchase purchase;                         // nullable

    private PurchaseItem purchaseItem;                 // nullable
    private ProductItem product;                       // nullable
    private String productId;                          // nullable
    private ReservationItem reservation;               // nullable

    private List<PurchaseItem> purchaseItems;            // nullable
    private List<ProductDetail> products;                    // nullable
    private List<ProductItem> invalidProducts;           // nullable
    private List<SubscriptionStatus> subscriptionStatuses; // nullable

    /**
     * Private so that builder() is the only way to get a record.
     */
    private PurchaseRecord() {
    }

    public static PurchaseRecordBuilder builder() {
        // Each builder wraps its own fresh record.
        return new PurchaseRecordBuilder(new PurchaseRecord());
    }

    public ProductItem getProduct() {
        return product;
    }

    public PurchaseItem getPurchaseItem() {
        return purchaseItem;
    }

    public List<PurchaseItem> getPurchaseItems() {
        return purchaseItems;
    }

    public ReservationItem getReservation() {
        return reservation;
    }

    public List<ProductItem> getInvalidProducts() {
        return invalidProducts;
    }

    public String getProductId() {
        return productId;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public List<SubscriptionStatus> getSubscriptionStatuses() {
        return subscriptionStatuses;
    }

    public List<ProductDetail> getProducts() {
        return products;
    }

    public static class PurchaseRecordBuilder {
        /**
         * The record being filled; it is the object build() returns, not a copy.
         */
        private final PurchaseRecord record;

        private PurchaseRecordBuilder(PurchaseRecord record) {
            this.record = record;
        }

        public PurchaseRecordBuilder purchase(Purchase purchase) {
            this.record.purchase = purchase;
            return this;
        }

        public PurchaseRecordBuilder productId(String productId) {
            this.record.productId = productId;
            return this;
        }

        /**
         * Lists are stored by reference, so later changes to the caller's list show up in the
         * record.
         */
        public PurchaseRecordBuilder purchaseItems(List<PurchaseItem> purchaseItems) {
            this.record.purchaseItems = purchaseItems;
            return this;
        }

        public PurchaseRecordBuilder product(ProductItem product) {
            this.record.product = product;
            return this;
        }

        public PurchaseRecordBuilder purchaseItem(PurchaseItem item) {
            this.record.purchaseItem = item;
            return this;
        }

        public PurchaseRecordBuilder reservation(ReservationItem reservation) {
            this.record.reservation = reservation;
            return this;
        }

        /**
         * Sets the list read back by getSubscriptionStatuses and logged as txtSubscriptionsStatus.
         */
        public PurchaseRecordBuilder subscriptionStatusList(List<SubscriptionStatus> statuses) {
            this.record.subscriptionStatuses = statuses;
            return this;
        }

        public PurchaseRecordBuilder invalidProductList(List<ProductItem> invalidProducts) {
            this.record.invalidProducts = invalidProducts;
            return this;
        }

        /**
         * Sets the list returned by getProducts, logged under the products key.
         */
        public PurchaseRecordBuilder productDetailsList(List<ProductDetail> items) {
            this.record.products = items;
            return this;
        }

        /**
         * Calling a setter after build() still changes the returned record, and calling build()
         * twice returns the same object.
         */
        public PurchaseRecord build() {
            return this.record;
        }
    }

}
