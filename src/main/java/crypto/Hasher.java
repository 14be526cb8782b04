package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way hash of an identifier (IapAccount derives the store's obfuscated account id from the
 * user id with it): SHA-256 as lower-case hex, 64 characters.
 */
public class Hasher {

    private static final Hasher INSTANCE = new Hasher();

    public static Hasher getInstance() {
        return INSTANCE;
    }

    public String hash(String value) throws NoSuchAlgorithmException {
        // UTF-8 bytes, so the same id gives the same hash on every device. value must not be null.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 0xFF makes the byte unsigned, so -1 gives "ff". Two digits per byte give 64
            // characters.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
