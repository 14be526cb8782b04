/*
 * Reads and removes purchases kept in a private SharedPreferences file, where each key is a
 * purchase token and each value is a JSON string holding the purchase JSON and an optional
 * signature. getPurchases rebuilds a billing Purchase from each stored value and pairs it with its
 * key in a LegacyPurchaseEntry. delete drops one key, so that entry no longer comes back. No
 * method of this class writes entries.
 */
package w9;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchases that the previous version kept on the device to finish later, one entry per
 * purchase token: {"purchase": original JSON, "signature": signature}.
 */
public class LegacyPurchaseStore {
    private static final String PREFERENCES_NAME = "com.cynovio.iap.legacy_purchases";

    private final SharedPreferences preferences;

    public LegacyPurchaseStore(@NonNull Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Entries that cannot be read are skipped.
     */
    @NonNull
    public List<LegacyPurchaseEntry> getPurchases() {
        List<LegacyPurchaseEntry> entries = new ArrayList<>();
        // String.valueOf turns any stored value into text, so a value that is not a JSON object
        // text fails to parse and is skipped with the others.
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                // getString throws JSONException when "purchase" is absent, and the Purchase
                // constructor throws it for unparsable purchase JSON, so both cases skip the
                // entry; a missing signature becomes an empty string.
                Purchase purchase = new Purchase(json.getString("purchase"), json.optString("signature", ""));
                entries.add(new LegacyPurchaseEntry(entry.getKey(), purchase));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return entries;
    }

    public void delete(String purchaseToken) {
        // apply updates the in-memory map at once and writes to disk later, so a following
        // getPurchases in the same process no longer sees the token.
        preferences.edit().remove(purchaseToken).apply();
    }

    public static class LegacyPurchaseEntry {
        private final String purchaseToken;
        private final Purchase purchase;

        LegacyPurchaseEntry(String purchaseToken, Purchase purchase) {
            this.purchaseToken = purchaseToken;
            this.purchase = purchase;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public Purchase getPurchase() {
            return purchase;
        }
    }
}
