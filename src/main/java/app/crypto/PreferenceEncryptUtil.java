/*
 * Turns stored preference strings back into plain text through one AESCipher, which is built from
 * the app's package name and a key supplied by the caller. Both decrypt methods share the same
 * input guard and error handling, and differ only in which cipher method they call.
 */
package app.crypto;

import android.content.Context;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Preference 값 복호화 유틸리티.
 */
public final class PreferenceEncryptUtil {
    private final AESCipher cipher;

    public PreferenceEncryptUtil(final Context context, String key) {
        this.cipher = new AESCipher(context.getPackageName(), key);
    }

    public String decrypt(final String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }

        // Any exception from the cipher is printed and logged, and the method then falls through
        // to return null. A null result therefore means either empty input or failed decryption.
        try {
            return this.cipher.decrypt2(key);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("PreferenceEncryptUtil", "Exception : " + e.getMessage());
        }
        return null;
    }

    @Deprecated
    public String decryptLegacy(final String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }

        // Calls the cipher's decrypt instead of decrypt2 and is otherwise identical to decrypt.
        try {
            return this.cipher.decrypt(key);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("PreferenceEncryptUtil", "Exception : " + e.getMessage());
        }
        return null;
    }

}
