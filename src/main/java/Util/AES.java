/*
 * A new Cipher is built on each call, so both static methods keep no shared state between calls.
 */
package Util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire encryption of every request and reply line: AES/ECB/PKCS5Padding with one fixed
 * 16-byte key, UTF-8 text, Base64 on one line.
 */
public class AES {
    private static final String KEY = "wire-key-16bytes";

    /**
     * A null src fails at getBytes with a NullPointerException; unlike Decrypt there is no null
     * pass-through.
     */
    public static String Encrypt(String src) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    /**
     * Text that is not Base64 makes decode throw IllegalArgumentException, and wrong ciphertext
     * usually fails the padding check in doFinal; both escape through throws Exception.
     */
    public static String Decrypt(String src) throws Exception {
        if (src == null)
            return null;
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(src));
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
