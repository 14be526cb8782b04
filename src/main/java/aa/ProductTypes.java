package aa;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

import iap.purchase.ProductItem;

/**
 * The purchase server's product types (CONSUMABLE, NON_CONSUMABLE, AUTO_RENEWABLE,
 * NON_RENEWABLE, CONSUMABLE_AUTO_RENEWABLE) and the checks made on them.
 */
public final class ProductTypes {
    private ProductTypes() {
    }

    /**
     * The server's name of a product type, whatever case it was given in.
     */
    public static String toProductType(String productType) {
        // Locale.US keeps the result the same on every device locale; e.g. " auto_renewable "
        // becomes "AUTO_RENEWABLE".
        return productType == null ? null : productType.trim().toUpperCase(Locale.US);
    }

    /**
     * Only CONSUMABLE and NON_CONSUMABLE; a null product type gives false.
     */
    public static boolean isInApp(ProductItem product) {
        String type = toProductType(product.getProductType());
        return "CONSUMABLE".equals(type) || "NON_CONSUMABLE".equals(type);
    }

    /**
     * Only AUTO_RENEWABLE; CONSUMABLE_AUTO_RENEWABLE is answered by isConsumableSubscription
     * instead.
     */
    public static boolean isSubscription(ProductItem product) {
        return "AUTO_RENEWABLE".equals(toProductType(product.getProductType()));
    }

    public static boolean isConsumableSubscription(ProductItem product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equals(toProductType(product.getProductType()));
    }

    /**
     * The device's ID for this app (Settings.Secure.ANDROID_ID).
     */
    public static String getClientId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
