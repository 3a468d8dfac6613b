/*
 * Stand-in for com.renvivex.pinlib.PINManager (the in-house PIN library), which no registry
 * serves. The real PIN encoding is not known; this stand-in uses its own scheme, set out here.
 *
 * A PIN is 6 characters: decimal digits in normal mode, hexadecimal digits (0-9, A-F) in advanced
 * mode. Read as a number N (base 10 or base 16) it holds
 *
 *     N = host * 4 + portIndex
 *
 * portIndex (0..3) picks the receiver's port from the app's PIN port table (PinLookupHandler:
 * 7385, 29736, 2067, 39458). host is the receiver's host number on the phone's own network: its
 * IPv4 address with the network bits cleared. The network bits come from the phone, from its
 * Wi-Fi address and the prefix length of the local network interface that holds that address (a
 * /24 when no local interface holds it):
 *
 *     receiver = (phone & netmask) | host,  with host < 2^(32 - prefix)
 *
 * Normal mode reaches hosts below 250000 (all of any network of /15 or narrower), advanced mode
 * hosts below 2^22 (all of any network of /10 or narrower). Examples with port index 0:
 * 192.168.1.23 on a /24 is host 23, PIN "000092"; 127.0.0.1 on the loopback /8 is host 1, PIN
 * "000004" in both modes.
 *
 * Addresses given as int are in Android's WifiInfo form (first octet in the low byte), the form
 * SystemInfoUtils.getIpAddress2 gives and AddressUtils.intToIp reads.
 */
package com.renvivex.pinlib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PINManager {

    private static final int PIN_LENGTH = 6;
    private static final int PORT_COUNT = 4;
    private static final int DEFAULT_PREFIX = 24;
    private static final long NORMAL_LIMIT = 1000000L;
    private static final long ADVANCED_LIMIT = 1L << 24;

    private static volatile boolean advancedMode;

    public static void setAdvancedMode(boolean advanced) {
        advancedMode = advanced;
    }

    /**
     * Returns {"ip": receiver address (WifiInfo form), "port": index into the port table}, or null
     * when the PIN is malformed for the current mode, the phone has no address (0), or the host
     * number does not fit the phone's network.
     */
    public static Map<String, Integer> decodePin(String pin, int localIp) {
        int radix = advancedMode ? 16 : 10;
        if (pin == null || pin.length() != PIN_LENGTH || localIp == 0) {
            return null;
        }
        long n = 0;
        for (int i = 0; i < pin.length(); i++) {
            int digit = Character.digit(pin.charAt(i), radix);
            if (digit < 0) {
                return null;
            }
            n = n * radix + digit;
        }
        long host = n / PORT_COUNT;
        int phone = Integer.reverseBytes(localIp);
        long hostMask = (1L << (32 - prefixLength(phone))) - 1;
        if (host > hostMask) {
            return null;
        }
        int receiver = (int) ((phone & ~hostMask) | host);
        Map<String, Integer> result = new HashMap<>();
        result.put("ip", Integer.reverseBytes(receiver));
        result.put("port", (int) (n % PORT_COUNT));
        return result;
    }

    /**
     * The PIN that leads a phone on the same network to receiverIp (dotted IPv4) and the port at
     * portIndex in the port table, or null when the host number is too large for the mode.
     */
    public static String encodePin(String receiverIp, int portIndex, boolean advanced) {
        if (portIndex < 0 || portIndex >= PORT_COUNT) {
            throw new IllegalArgumentException("port index " + portIndex);
        }
        String[] parts = receiverIp.split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + receiverIp);
        }
        int address = 0;
        for (String part : parts) {
            address = (address << 8) | (Integer.parseInt(part) & 0xff);
        }
        long host = address & ((1L << (32 - prefixLength(address))) - 1);
        long n = host * PORT_COUNT + portIndex;
        if (n >= (advanced ? ADVANCED_LIMIT : NORMAL_LIMIT)) {
            return null;
        }
        String digits = Long.toString(n, advanced ? 16 : 10).toUpperCase(Locale.ROOT);
        return "000000".substring(digits.length()) + digits;
    }

    /**
     * Prefix length of the local interface address equal to address (first octet in the high
     * byte), or /24 when no local interface holds it. Reads the local interface table only.
     */
    private static int prefixLength(int address) {
        try {
            InetAddress inet = InetAddress.getByAddress(new byte[]{
                    (byte) (address >>> 24), (byte) (address >>> 16), (byte) (address >>> 8), (byte) address});
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inet);
            if (networkInterface != null) {
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    if (inet.equals(interfaceAddress.getAddress())) {
                        return interfaceAddress.getNetworkPrefixLength();
                    }
                }
            }
        } catch (IOException e) {
            // no interface table: fall back to the default prefix
        }
        return DEFAULT_PREFIX;
    }
}
