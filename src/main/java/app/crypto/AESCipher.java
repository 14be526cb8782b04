/*
 * One instance holds one derived key and can be reused. Each call builds its own Cipher, so no
 * cipher state is shared between calls. Values made by encrypt round-trip only through decrypt2.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The V1 preference cipher: AES/CBC/PKCS5Padding with a 256-bit key taken from the SHA-256 of the
 * package name and the caller's key. encrypt writes Base64(IV + ciphertext) with a random IV, which
 * decrypt2 reads; decrypt reads the older form, Base64(ciphertext) under an all-zero IV.
 */
public final class AESCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecretKeySpec secretKey;

    public AESCipher(String packageName, String key) {
        // The key bytes are the SHA-256 of the two strings joined with no separator: 32 bytes, so
        // AES-256. For example, package "ab" with key "c" and package "a" with key "bc" both hash
        // "abc" and give the same key.
        this.secretKey = new SecretKeySpec(sha256(packageName + key), "AES");
    }

    public String encrypt(String plainText) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh 16-byte random IV is used for each call, so encrypting the same text twice gives
        // different outputs.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Output layout: the 16 IV bytes, then the ciphertext. For example, a 5-byte UTF-8 text
        // pads to one 16-byte block, giving 32 bytes in all and 44 Base64 characters.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt2(String encryptedText) throws GeneralSecurityException {
        byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
        // At least one ciphertext block must follow the IV. Sixteen or fewer decoded bytes are
        // rejected before any cipher work.
        if (in.length <= IV_LENGTH) {
            throw new GeneralSecurityException("Encrypted text is too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The leading 16 bytes become the IV, and doFinal reads the rest by offset and length, so
        // the array is never split. A wrong key or damaged data usually fails on the padding and
        // throws a GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    public String decrypt(String encryptedText) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[IV_LENGTH]));
        return new String(cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] sha256(String text) {
        try {
            // Every Java platform is required to provide SHA-256, so the wrapped exception is not
            // expected in practice.
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
