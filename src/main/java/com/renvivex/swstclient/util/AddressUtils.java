package com.renvivex.swstclient.util;

import java.util.Locale;

/**
 * String helpers: IPv4 addresses, weighted name lengths, sizes and hex.
 */
public class AddressUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private AddressUtils() {
    }

    /**
     * Dotted form of an IPv4 address held as WifiInfo holds it, first octet in the low byte:
     * 0x0100007F gives "127.0.0.1".
     */
    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    /**
     * Weight of a char in a name: 1 for ASCII, 2 for anything else (e.g. CJK).
     */
    public static int getCharLength(char c) {
        return c < 0x80 ? 1 : 2;
    }

    /**
     * Cuts the text to its longest start whose weighted length stays within maxLength.
     */
    public static String padToLength(String text, int maxLength) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += getCharLength(text.charAt(i));
            if (length > maxLength) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    /**
     * One decimal, e.g. 25.0f gives "25.0".
     */
    public static String formatSize(float size) {
        return String.format(Locale.US, "%.1f", size);
    }

    /**
     * Two upper-case hex digits per byte, no separators.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
