/*
 * Two fluent builders create transactions. fromProfile starts a ProfileBuilder that wraps a
 * reservation profile into a ProductTransaction. fromAccount starts an AccountBuilder that turns
 * an account, product type, price and currency into a TokenTransaction. The setters only store
 * values; each build runs the ThreadChecker checks first, so a missing required value fails at
 * build and not at the setter.
 */
package z9;

import com.cynovio.android.iap.google.GoogleIapProfile;
import com.cynovio.android.iap.google.IapAccount;

import util.ThreadChecker;

/**
 * Builds the transaction of a purchase, from a reservation's profile or from the user's account.
 */
public final class PurchaseInfoBuilder {
    private PurchaseInfoBuilder() {
    }

    public static ProfileBuilder fromProfile(GoogleIapProfile profile) {
        return new ProfileBuilder(profile);
    }

    public static AccountBuilder fromAccount(IapAccount account) {
        return new AccountBuilder(account);
    }

    public static final class ProfileBuilder {
        private final GoogleIapProfile profile;
        private String productId;
        private String obfuscatedAccountId;
        private String accessToken;

        ProfileBuilder(GoogleIapProfile profile) {
            this.profile = profile;
        }

        public ProfileBuilder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public ProfileBuilder withObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public ProfileBuilder withAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public ProductTransaction build() {
            // Product type and payment sequence come from the profile, so only the profile and the
            // product ID are required; the account ID and the access token may stay null.
            ThreadChecker.checkNotNull(profile, "Profile cannot be null.");
            ThreadChecker.checkNotNullOrEmpty(productId, "Product ID cannot be null or empty.");
            return new ProductTransaction(profile, productId, obfuscatedAccountId, accessToken);
        }
    }

    public static final class AccountBuilder {
        private final IapAccount account;
        private String productType;
        private String productId;
        /**
         * Stays 0 when withPrice is never called; build checks neither price nor currency.
         */
        private float price;
        private String currency;

        AccountBuilder(IapAccount account) {
            this.account = account;
        }

        public AccountBuilder withProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public AccountBuilder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public AccountBuilder withPrice(float price) {
            this.price = price;
            return this;
        }

        public AccountBuilder withCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public TokenTransaction build() {
            ThreadChecker.checkNotNull(account, "Account cannot be null.");
            ThreadChecker.checkNotNullOrEmpty(productType, "Product type cannot be null or empty.");
            ThreadChecker.checkNotNullOrEmpty(productId, "Product ID cannot be null or empty.");
            // The account ID is read from the account when build runs, not when fromAccount is
            // called.
            return new TokenTransaction(productType, productId, account.getObfuscatedAccountId(), price, currency);
        }
    }
}
