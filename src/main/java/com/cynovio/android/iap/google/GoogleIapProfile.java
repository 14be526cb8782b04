/*
 * Holds a product type name and a payment sequence, and converts them to and from Base64 text of a
 * JSON object with an integer "type" and a string "seq". The constructor computes the encoded form
 * once from the instance's own fields. getEncodedProfile and isSameEncoded therefore always use
 * this canonical encoding rather than the string the profile was decoded from. Two switch methods
 * map type names to indexes and back, and they must stay inverse to each other.
 */
package com.cynovio.android.iap.google;

import android.util.Base64;

import util.ThreadChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIapProfile {
    public static GoogleIapProfileBuilder builder() {
        return new GoogleIapProfileBuilder();
    }

    /**
     * Inverse of productTypeIndex: for example, 0 gives CONSUMABLE, 2 gives AUTO_RENEWABLE and 4
     * gives CONSUMABLE_AUTO_RENEWABLE. Any index outside 0 to 4 throws.
     */
    private static String productTypeName(int index) {
        String productType;
        switch (index) {
            case 0:
                productType = "CONSUMABLE";
                break;
            case 1:
                productType = "NON_CONSUMABLE";
                break;
            case 2:
                productType = "AUTO_RENEWABLE";
                break;
            case 3:
                productType = "NON_RENEWABLE";
                break;
            case 4:
                productType = "CONSUMABLE_AUTO_RENEWABLE";
                break;
            default:
                throw new IllegalArgumentException("Unknown product type index.");
        }

        return productType;
    }

    /**
     * Matching is case-sensitive, so "consumable" throws IllegalArgumentException. A null name
     * throws NullPointerException from the string switch.
     */
    private static int productTypeIndex(String productType) {
        int index;
        switch (productType) {
            case "CONSUMABLE": {
                index = 0;
                break;
            }
            case "NON_CONSUMABLE": {
                index = 1;
                break;
            }
            case "AUTO_RENEWABLE": {
                index = 2;
                break;
            }
            case "NON_RENEWABLE": {
                index = 3;
                break;
            }
            case "CONSUMABLE_AUTO_RENEWABLE": {
                index = 4;
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown product type.");
            }
        }

        return index;
    }

    /**
     * Invalid Base64 throws IllegalArgumentException from Base64.decode. A missing "type" or "seq"
     * key throws JSONException.
     */
    public static GoogleIapProfile fromEncoded(String profile) throws JSONException {
        return new GoogleIapProfile(profile);
    }


    private final String productType;
    private final String paymentSeq;
    private final String encodedProfile;

    private GoogleIapProfile(String profile) throws JSONException {
        // The decoded bytes become text through the platform default charset; NO_WRAP means the
        // input carries no line breaks.
        this(new JSONObject(new String(Base64.decode(profile, Base64.NO_WRAP))));
    }

    private GoogleIapProfile(JSONObject object) throws JSONException {
        this(productTypeName(object.getInt("type")), object.getString("seq"));
    }

    private GoogleIapProfile(String productType, String paymentSeq) throws JSONException {
        this.productType = productType;
        this.paymentSeq = paymentSeq;

        // Because the profile is re-encoded here, a decoded profile whose JSON had different
        // spacing still gets its own canonical encodedProfile. For example, type NON_CONSUMABLE
        // with seq "A1" encodes JSON whose type is 1.
        encodedProfile = new String(Base64.encode(toJson().toString().getBytes(), Base64.NO_WRAP));
    }

    private JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("type", productTypeIndex(productType))
                .putOpt("seq", paymentSeq);
    }

    public String getEncodedProfile() {
        return encodedProfile;
    }

    /**
     * Compares exactly, case included, against the canonical encoding; a null argument returns
     * false.
     */
    public boolean isSameEncoded(String profile) {
        return encodedProfile.equals(profile);
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Returns null instead of throwing when JSON building fails.
     */
    public String toJsonString() {
        String result = null;
        try {
            result = toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String toString() {
        return "IapProfile: " + toJsonString();
    }

    public static class GoogleIapProfileBuilder {
        private String productType;
        private String paymentSeq;

        public GoogleIapProfileBuilder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public GoogleIapProfileBuilder setPaymentSeq(String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * Both fields must be non-empty. A type outside the five known names passes this check but
         * then fails with IllegalArgumentException when the constructor encodes it.
         */
        public GoogleIapProfile build() throws JSONException {
            ThreadChecker.checkNotNullOrEmpty(productType, "Product type cannot be null or empty.");
            ThreadChecker.checkNotNullOrEmpty(paymentSeq, "Payment sequence cannot be null or empty.");
            return new GoogleIapProfile(productType, paymentSeq);
        }
    }
}
