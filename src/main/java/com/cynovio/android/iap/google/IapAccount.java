package com.cynovio.android.iap.google;

import com.cynovio.android.iap.IapException;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import iap.purchase.IapErrors;
import crypto.Hasher;

public class IapAccount {

    public static IapAccount fromAccountId(String accountId) throws IapException {
        return new IapAccount(accountId, hashAccountId(accountId));
    }

    private final String accountId;
    private final String obfuscatedAccountId;

    private IapAccount(String accountId, String obfuscatedAccountId) {
        this.accountId = accountId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    /**
     * A missing hashing algorithm becomes an IapException through IapErrors. The string form is
     * the toString of the hash result.
     */
    private static String hashAccountId(String accountId) throws IapException {
        try {
            return Hasher.getInstance().hash(accountId).toString();

        } catch (NoSuchAlgorithmException e) {
            throw IapErrors.fromNoSuchAlgorithm(e);
        }
    }

    private JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("accountId", accountId)
                .putOpt("obfuscatedAccountId", obfuscatedAccountId);
    }


    public String getAccountId() {
        return accountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /**
     * Because getClass is compared, an instance of a subclass never equals a plain IapAccount. The
     * identity check comes after the null and class checks, and its position does not change the
     * result.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (getClass() != other.getClass()) {
            return false;
        }

        if (this == other) {
            return true;
        }

        IapAccount otherAccount = (IapAccount) other;
        return
                accountId.equals(otherAccount.accountId)
                        && obfuscatedAccountId.equals(otherAccount.obfuscatedAccountId);
    }

    /**
     * Combines both fields with the multipliers 17 and 31, so any two accounts that are equal get
     * the same hash.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * 31 + accountId.hashCode();
        hash = hash * 31 + obfuscatedAccountId.hashCode();
        return hash;
    }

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
        return "IapAccount: " + toJsonString();
    }
}
