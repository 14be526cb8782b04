/*
 * Shared pipeline that turns a store Purchase into a delivered PurchaseItem. processPurchase
 * resolves a Transaction, checks the product type and the purchase state, acknowledges the
 * purchase, and verifies it through verifyTransaction. For consumable products it also changes the
 * item's status and consumes the purchase. Transaction resolution tries, in order: the purchase's
 * account identifiers, parsed or legacy purchase sources, and finally store product details for
 * the current user. Failures are reported with a PurchaseRecord of the purchase, and most are then
 * thrown.
 */
package y9;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.GoogleIapProfile;
import com.cynovio.android.iap.google.IapAccount;

import org.json.JSONException;

import cf.PromotionUtils;
import util.StringUtils;
import iap.purchase.IapErrors;
import iap.purchase.ProductDetail;
import iap.purchase.PurchaseItem;
import app.iap.logging.PurchaseRecord;
import w9.LegacyPurchaseSource;
import x9.AccountPurchaseSource;
import x9.ProfilePurchaseSource;
import x9.PurchaseSource;
import x9.PurchaseSourceParser;
import z9.TokenTransaction;
import z9.ProductTransaction;
import z9.Transaction;
import z9.PurchaseInfoBuilder;

/**
 * Base class for Task that processing the purchase.
 *
 * @param <T> The type of return value.
 */
abstract class PurchaseProcessingTask<T> extends GoogleIapTask<T> {
    PurchaseProcessingTask(GoogleIapApi iapService, String method, IapAccount account) {
        super(iapService, method, account);
    }

    /**
     * A purchase not in the purchased state (for example, pending) is reported and then rejected
     * with INVALID_PURCHASE.
     */
    private void verifyPurchase(Purchase purchase) throws IapException {
        // Check whether the purchase state is purchased
        if (!PromotionUtils.isPurchased(purchase)) {
            IapException error = IapErrors.INVALID_PURCHASE;
            reportFailure("PROCESS_PURCHASE", error, PurchaseRecord.builder()
                    .purchase(purchase)
                    .build());
            throw error;
        }
    }

    ProductTransaction buildPurchaseInfo(Purchase purchase, ProfilePurchaseSource account) throws IapException {
        // Create a profile from the purchase source.
        GoogleIapProfile profile;
        try {
            profile = GoogleIapProfile.builder()
                    .setProductType(account.getProductType())
                    .setPaymentSeq(account.getPaymentSeq())
                    .build();
        } catch (JSONException e) {
            IapException error = IapErrors.fromThrowable(e);
            reportFailure("PROCESS_PURCHASE", error, PurchaseRecord.builder()
                    .purchase(purchase)
                    .build());
            throw error;
        }

        // Get the product ID from the purchase.
        String productId = getProductId(purchase);
        IapAccount iapAccount = IapAccount.fromAccountId(account.getAccountId());

        // Create a purchase information.
        return PurchaseInfoBuilder.fromProfile(profile)
                .withProductId(productId)
                .withObfuscatedAccountId(iapAccount.getObfuscatedAccountId())
                .build();
    }

    /**
     * Any source that is neither a ProfilePurchaseSource nor an AccountPurchaseSource yields null.
     * resolvePurchaseInfo then falls back to product details.
     */
    Transaction createPurchaseInfo(Purchase purchase, PurchaseSource account) throws IapException {
        if (account instanceof ProfilePurchaseSource) {
            return buildPurchaseInfo(purchase, (ProfilePurchaseSource) account);
        } else if (account instanceof AccountPurchaseSource) {
            return createDefaultPurchaseInfo(purchase, (AccountPurchaseSource) account);
        } else {
            return null;
        }
    }

    /**
     * Account, product type, price and currency come from the source; only the product ID comes
     * from the purchase.
     */
    TokenTransaction createDefaultPurchaseInfo(Purchase purchase, AccountPurchaseSource account) throws IapException {
        // Get the product ID from the purchase.
        String productId = getProductId(purchase);

        return PurchaseInfoBuilder.fromAccount(IapAccount.fromAccountId(account.getAccountId()))
                .withProductType(account.getProductType())
                .withProductId(productId)
                .withPrice(account.getPrice())
                .withCurrency(account.getCurrency())
                .build();
    }

    /**
     * Uses requireUser() for the account, so the transaction is tied to the current user. Type,
     * price and currency come from the store product details.
     */
    TokenTransaction createPurchaseInfoFromProduct(ProductDetail product) throws IapException {
        return PurchaseInfoBuilder.fromAccount(requireUser())
                .withProductType(product.getProductType())
                .withProductId(product.getProductId())
                .withPrice(product.getPrice())
                .withCurrency(product.getCurrency())
                .build();
    }

    PurchaseItem processPurchase(Purchase purchase, Transaction purchaseInfo) throws IapException {
        // A caller-supplied transaction is used as-is. Only null triggers resolution.
        if (purchaseInfo == null) {
            purchaseInfo = resolvePurchaseInfo(purchase);
        }

        // Get the extra information from the in-app product.
        String productType = purchaseInfo.getProductType();

        // Determine whether or not a product is consumable.
        boolean isConsumable = "CONSUMABLE".equalsIgnoreCase(productType);

        // Check the product type.
        checkProductId(productType);

        // Check whether the purchase is valid.
        verifyPurchase(purchase);

        // Acknowledge the purchase.
        if (!purchase.isAcknowledged()) {
            try {
                acknowledgePurchase(purchase);
            } catch (IapException ignored) {
                // Proceed even if the acknowledgement fails.
            }
        }

        // Verify a transaction.
        PurchaseItem purchaseItem;
        try {
            purchaseItem = verifyTransaction(purchase, purchaseInfo);
        } catch (IapException e) {
            int resultCode = e.getResult().getCode();
            // A consumable purchase whose verification fails with code 105 or 106 is consumed
            // before rethrowing. Other codes, and non-consumables, leave it unconsumed. If
            // consumePurchase itself throws, that exception propagates instead of e.
            if ((resultCode == 105 || resultCode == 106) && isConsumable) {
                // Consume the consumable purchase.
                consumePurchase(purchase);
            }

            throw e;
        }

        // The status change runs before consumption. If changePurchaseStatus throws, the purchase
        // is not consumed and the item is not returned.
        if (isConsumable) {
            // Change the purchase status.
            changePurchaseStatus(purchaseItem);
            consumePurchase(purchase);
        }

        return purchaseItem;
    }

    /**
     * Sources are tried in order: the parser, then a stored legacy source, then a legacy source
     * built from store product details. That last step needs a store query.
     */
    PurchaseSource findPurchaseInfo(Purchase purchase) throws IapException {
        // Parse the purchase information from the purchase.
        PurchaseSource parsedPurchaseSource = PurchaseSourceParser.parse(purchase);
        if (parsedPurchaseSource != null) {
            return parsedPurchaseSource;
        }

        // Parse the purchase information from the application.
        PurchaseSource legacyPurchaseInfo = LegacyPurchaseSource.parse(purchase);
        if (legacyPurchaseInfo != null) {
            return legacyPurchaseInfo;
        }

        ProductDetail skuDetails = queryProductWithDetails(getProductId(purchase));

        return LegacyPurchaseSource.create(purchase, skuDetails.getPrice(), skuDetails.getCurrency());
    }

    /**
     * For example, a purchase without account identifiers makes parsePurchaseInfo return null. It
     * then falls to findPurchaseInfo, and if that gives nothing usable, to product details for the
     * current user.
     */
    Transaction resolvePurchaseInfo(Purchase purchase) throws IapException {
        Transaction info = parsePurchaseInfo(purchase);
        if (info == null) {
            PurchaseSource purchaseSource = findPurchaseInfo(purchase);
            if (purchaseSource != null) {
                info = createPurchaseInfo(purchase, purchaseSource);
            }
        }
        // Reached when findPurchaseInfo returned null, or returned a source type that
        // createPurchaseInfo does not handle.
        if (info == null) {
            ProductDetail product = queryProductWithDetails(getProductId(purchase));
            info = createPurchaseInfoFromProduct(product);
        }

        return info;
    }

    /**
     * Parse the purchase information from the purchase.
     *
     * @param purchase The purchase.
     * @return If successful, {@link ProductTransaction} is returned. If failure, {@code null} is returned.
     */
    ProductTransaction parsePurchaseInfo(Purchase purchase) throws IapException {
        AccountIdentifiers accountIdentifier = purchase.getAccountIdentifiers();

        if (accountIdentifier == null) {
            return null;
        }

        String obfuscatedAccountId = accountIdentifier.getObfuscatedAccountId();
        String encodedProfile = accountIdentifier.getObfuscatedProfileId();

        // Both identifiers are required. If either is null or empty, the caller falls back to
        // other sources.
        if (StringUtils.isEmpty(obfuscatedAccountId) || StringUtils.isEmpty(encodedProfile)) {
            return null;
        }

        GoogleIapProfile profile;
        try {
            profile = GoogleIapProfile.fromEncoded(encodedProfile);
        } catch (JSONException | IllegalArgumentException e) {
            IapException error = IapErrors.fromThrowable(e);
            reportFailure("PROCESS_PURCHASE", error, PurchaseRecord.builder()
                    .purchase(purchase)
                    .build());
            // A profile that cannot be decoded is reported but not thrown, so resolvePurchaseInfo
            // can still try the other sources.
            return null;
        }

        String productId = getProductId(purchase);

        // Create a purchase information.
        return PurchaseInfoBuilder.fromProfile(profile)
                .withProductId(productId)
                .withObfuscatedAccountId(obfuscatedAccountId)
                .build();
    }
}
