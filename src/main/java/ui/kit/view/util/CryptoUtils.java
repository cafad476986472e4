package ui.kit.view.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives a secret from a password.
 */
public class CryptoUtils {

    /** SHA-256 of the salt and text, repeated 10000 times, as hex: the same input gives the same secret. */
    public static String digest(String text, String salt) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] hash = (salt + text).getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < 10000; i++) {
                hash = sha.digest(hash);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
