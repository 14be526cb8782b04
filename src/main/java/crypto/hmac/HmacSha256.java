/*
 * Computes an HMAC-SHA256 tag of data under key with the platform Mac, making a new Mac on each
 * call so calls share no state; the result is always 32 bytes.
 */
package crypto.hmac;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256 {

    public static byte[] hmacSha256(byte[] data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        return hmac("HmacSHA256", data, key);
    }

    private static byte[] hmac(String algorithm, byte[] data, byte[] key)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(algorithm);
        // SecretKeySpec rejects a null or empty key with IllegalArgumentException before init
        // runs.
        mac.init(new SecretKeySpec(key, algorithm));

        return mac.doFinal(data);
    }

}
