package z9;

import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.GoogleIapProfile;

/**
 * A purchase reserved on the purchase server: its profile (product type and payment sequence)
 * travels with the store purchase as the obfuscated profile ID, and the access token of the
 * reservation, when known, changes the purchase's status.
 */
public class ProductTransaction extends Transaction {
    private final GoogleIapProfile profile;
    private final String accessToken;

    /**
     * Package-private: made through PurchaseInfoBuilder.fromProfile. The product type always comes
     * from the profile.
     */
    ProductTransaction(GoogleIapProfile profile, String productId, String obfuscatedAccountId, String accessToken) {
        super(profile.getProductType(), productId, obfuscatedAccountId);
        this.profile = profile;
        this.accessToken = accessToken;
    }

    public String getPaymentSeq() {
        return profile.getPaymentSeq();
    }

    /**
     * Null when the builder was given no access token.
     */
    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The profile's encoded form, not the account ID. It carries the reservation's product type
     * and payment sequence.
     */
    public String getObfuscatedProfileId() {
        return profile.getEncodedProfile();
    }
}
