package com.dorlebex.sdk.api.general.utils;

import com.velvovik.adapters.dorlebex.SdkLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA1 utilities
 */
public class Sha1Utils {
    public static final String TAG = "b";

    /**
     * Returns the hex String value of an SHA1 encoded String
     *
     * @param text the original text to convert
     * @return the hex value of the SHA1 encoded text
     */
    public static String sha1Hex(final String text) {
        // Returns null on any failure, including null text, because the NullPointerException is
        // caught below.
        String result = null;
        try {
            final byte[] buf = text.getBytes("UTF-8");
            result = digest(buf);

        } catch (Exception ex) {
            SdkLogger.logError(TAG, "Error when trying to convert string to SHA1: " + ex.getMessage());
        }

        return result;
    }

    private static String digest(byte[] bytes) {
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(bytes);
            byte[] shaDig = md.digest();
            return toHex(shaDig);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked; sha1Hex catches it and returns null.
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Output is uppercase, two characters per byte, so a SHA-1 digest gives 40 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);

        for (byte b : bytes) {
            // Masking stops sign extension. Example: byte -1 becomes 255, giving "FF" rather than
            // a negative index.
            int ch = b & 0xFF;
            buf.append("0123456789ABCDEF".charAt(ch >>> 4)).append("0123456789ABCDEF".charAt(ch & 0x0F));
        }
        return buf.toString();
    }
}
