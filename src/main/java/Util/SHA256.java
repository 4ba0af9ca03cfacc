/*
 * Hashes a string to a fixed 64-character lowercase hex digest.
 */
package Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256 {
    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes of str.
     */
    public static String Encrypt(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null str throws NullPointerException here.
            byte[] hash = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff widens the signed byte to an int from 0 to 255, so %02x prints exactly
                // two digits; byte -1 becomes 255, printed ff, and byte 10 prints 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
