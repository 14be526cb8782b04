package cf;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;

import java.util.List;

import iap.purchase.IapErrors;
import iap.purchase.ProductDetail;
import iap.purchase.ProductItem;
import iap.purchase.PurchaseItem;

/**
 * Helpers over the store's purchases and products. A promotion purchase (a promo code redeemed
 * in the store) was not started by the app, so it carries no account identifiers.
 */
public final class PromotionUtils {
    private PromotionUtils() {
    }

    /**
     * Only a missing account identifiers object marks a promotion.
     */
    public static boolean isPromotionPurchase(@NonNull Purchase purchase) {
        return purchase.getAccountIdentifiers() == null;
    }

    public static boolean isPromotion(@NonNull Purchase purchase) {
        return isPromotionPurchase(purchase);
    }

    /**
     * A purchase the server marks as a promotion (its special purchase type).
     */
    public static boolean isPromotion(@NonNull PurchaseItem purchase) {
        // Case-insensitive, and false when the purchase type is null.
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

    /**
     * The store's SKU of a server product ID (the same text).
     */
    public static String toSkuId(String productId) {
        return productId;
    }

    /**
     * The store's product type ("inapp" or "subs") of a server product type.
     */
    public static String toProductType(String productTypeCode) {
        // The renewable and non-renewable subscription types all map to "subs". Any other code,
        // null included, maps to "inapp".
        if ("AUTO_RENEWABLE".equalsIgnoreCase(productTypeCode)
                || "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(productTypeCode)
                || "NON_RENEWABLE".equalsIgnoreCase(productTypeCode)) {
            return "subs";
        }
        return "inapp";
    }

    @NonNull
    public static ProductDetail toProductDetail(@NonNull ProductItem product, @NonNull SkuDetails skuDetails) {
        // Converts micros to units: 990000000 micros becomes 990.0. A float keeps about seven
        // significant digits, so very large prices can round.
        float price = skuDetails.getPriceAmountMicros() / 1000000f;
        return new ProductDetail(product, price, skuDetails.getPriceCurrencyCode(), skuDetails.getPrice());
    }

    @NonNull
    public static String getPurchaseToken(@NonNull Purchase purchase) throws IapException {
        String token = purchase.getPurchaseToken();
        // An empty token is rejected the same way as a missing one.
        if (token == null || token.isEmpty()) {
            throw IapErrors.INVALID_PURCHASE;
        }
        return token;
    }

    /**
     * The one product of the purchase; a purchase of several products is not handled.
     */
    @NonNull
    public static String getProductId(@NonNull Purchase purchase) throws IapException {
        List<String> products = purchase.getProducts();
        // Zero products fail, several products fail, and a single empty ID fails.
        if (products.size() != 1 || products.get(0).isEmpty()) {
            throw IapErrors.PRODUCT_ID_IS_EMPTY;
        }
        return products.get(0);
    }

    public static boolean isPurchased(@NonNull Purchase purchase) {
        // PENDING and UNSPECIFIED_STATE both give false.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    public static boolean isPending(@NonNull Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
    }
}
