/*
 * Builds the product list: it fetches the configured products, asks the store for SKU details
 * under each store code, and splits the products into valid details and invalid items. The pair of
 * lists is logged as a success event and returned, valid details first.
 */
package y9;

import android.util.Pair;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cf.PromotionUtils;
import iap.purchase.IapLogger;
import iap.purchase.ProductDetail;
import iap.purchase.ProductItem;
import app.iap.logging.PurchaseRecord;

/**
 * The task that queries the product details list.
 */
class QueryProductsTask extends GoogleIapTask<Pair<List<ProductDetail>, List<ProductItem>>> {
    QueryProductsTask(GoogleIapApi iapService, IapAccount account) {
        super(iapService, "QUERY_PRODUCTS", account);
    }

    private void notifyProductDetailsResult(List<ProductDetail> productDetailsList, List<ProductItem> invalidProductList) {
        IapLogger.info("QueryProductsDetailsTask", "Product details query was successful.\n" +
                "productDetailsList: " + productDetailsList + "\n" +
                "invalidProductList: " + invalidProductList);

        // Report the product list query event
        PurchaseRecord record = PurchaseRecord.builder()
                .productDetailsList(productDetailsList)
                .invalidProductList(invalidProductList)
                .build();

        // The count covers only the valid products; invalid ones appear only in the record.
        logSuccessEvent("QUERY_PRODUCTS_DETAILS", "Products details query was successful(" + productDetailsList.size() + " products).", record);
    }

    @Override
    public Pair<List<ProductDetail>, List<ProductItem>> call() throws IapException {
        IapLogger.info("QueryProductsDetailsTask", "Execute the products details query task.");

        List<ProductItem> productList = queryProductList();

        Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
        // Every product ID is sent under every store code, without filtering by type. Details are
        // keyed by SKU, so a later code overwrites an earlier entry with the same SKU.
        for (String productTypeCode : getStoreCodes()) {
            // Get the list of product details.
            String productType = PromotionUtils.toProductType(productTypeCode);
            // Rebuilt with the same IDs on each pass.
            List<String> skuList = new ArrayList<>();
            for (ProductItem productItem : productList) {
                skuList.add(productItem.getProductId());
            }

            List<SkuDetails> skuDetailsList = queryProductDetailsList(productType, skuList);
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        }

        // Extract only valid product information.
        List<ProductDetail> productDetailsList = new ArrayList<>();
        List<ProductItem> invalidProductList = new ArrayList<>();
        for (ProductItem product : productList) {
            SkuDetails skuDetails = skuDetailsMap.get(product.getProductId());
            // A product is invalid when the store returned no details for its ID, when
            // isProductValid rejects its type, or when it is not activated. For example, an
            // activated product that the store does not know goes to the invalid list.
            if (skuDetails == null || !isProductValid(product.getProductType()) || !product.isActivated()) {
                invalidProductList.add(product);
                continue;
            }
            // Combines the configured product with the store details that matched its ID.
            productDetailsList.add(buildProductItem(product, skuDetails));
        }

        // Notify the result of querying the product details.
        notifyProductDetailsResult(productDetailsList, invalidProductList);

        return new Pair<>(productDetailsList, invalidProductList);
    }
}
