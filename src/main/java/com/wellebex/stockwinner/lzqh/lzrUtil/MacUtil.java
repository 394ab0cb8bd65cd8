/*
 * Reads hardware (MAC) addresses from java.net.NetworkInterface and renders them as lowercase hex
 * without separators. getWlanMacAddress looks only at an up, non-loopback, non-virtual interface
 * named "wlan0". getMacAddress finds the interface bound to a given IP and, if that exposes no
 * address, takes the first up, non-loopback, non-virtual interface's address instead. Both public
 * methods return "" when nothing is found or an exception is caught.
 */
package com.wellebex.stockwinner.lzqh.lzrUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacUtil {

    private static final String LOG_TAG = "MacUtil";

    public static String getMacAddress(String ip) {
        String mac = "";
        try {
            // A null or empty ip yields the loopback address; an unresolvable name throws
            // UnknownHostException, which is caught so the method returns "".
            InetAddress inetAddress = InetAddress.getByName(ip);
            NetworkInterface network = NetworkInterface.getByInetAddress(inetAddress);
            if (network != null) {
                byte[] b = network.getHardwareAddress();
                if (b == null) {
                    // The fallback can itself return null, which the next check covers by leaving
                    // mac as "".
                    b = MacUtil.getAvailableMacAddress();
                }
                if (b != null) {
                    mac = MacUtil.byte2hex(b);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    public static String getWlanMacAddress() {
        String macAddress = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface != null
                            && !networkInterface.isLoopback()
                            && !networkInterface.isVirtual()
                            && networkInterface.isUp()
                            && "wlan0".equals(networkInterface.getName())) {
                        byte[] hardwareAddress = networkInterface.getHardwareAddress();
                        if (hardwareAddress != null) {
                            macAddress = MacUtil.byte2hex(hardwareAddress);
                            // Stops at the first wlan0 interface that has an address; one without
                            // an address is skipped and the loop goes on.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    private static byte[] getAvailableMacAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (networkInterface != null
                            && !networkInterface.isLoopback()
                            && !networkInterface.isVirtual()
                            && networkInterface.isUp()) {
                        // Returns the first qualifying interface even if its hardware address is
                        // null; later interfaces are not tried.
                        return networkInterface.getHardwareAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String byte2hex(byte[] bts) {
        String des = "";
        String tmp;
        StringBuffer sb = new StringBuffer(bts.length);
        for (byte bt : bts) {
            // Masking with 0xFF maps the signed byte to 0..255, so byte -1 prints as "ff" rather
            // than "ffffffff".
            tmp = (Integer.toHexString(bt & 0xFF));
            // Pads single digits so every byte takes two characters, e.g. 0x0A gives "0a"; a
            // 6-byte address thus yields 12 characters.
            if (tmp.length() == 1) {
                sb.append("0");
                sb.append(tmp);
            } else {
                sb.append(tmp);
            }

        }
        des = String.valueOf(sb);
        return des;
    }

}
