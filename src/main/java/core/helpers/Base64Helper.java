/*
 * Thin wrappers over java.util.Base64 for strings and byte arrays.
 */
package core.helpers;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 in the standard alphabet with padding.
 */
public class Base64Helper {

    public static String encodeString(String text) {
        // The text is turned into UTF-8 bytes first, so "é" is two bytes before encoding.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeBytes(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String text) {
        // Throws IllegalArgumentException on characters outside the alphabet or on bad padding.
        return Base64.getDecoder().decode(text);
    }
}
