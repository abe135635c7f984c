/*
 * Reads the device's Wi-Fi MAC address as text. Below Android 7.0 (API 24) it reads the first line
 * of /sys/class/net/wlan0/address through a shell cat. From 7.0 on it walks the network interfaces
 * and formats the hardware address of the one named wlan0. Both of these paths return an empty
 * string when nothing is found, so getMac never returns null. getMacDefault asks WifiManager for
 * the address instead.
 */
package com.velvono.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 网络相关
 */
public final class NetWorkUtils {

    /**
     * 获取手机MAC地址
     *
     * @param context
     * @return
     */
    public static String getMac(Context context) {

        String strMac;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            strMac = getMacAddress();
        } else {
            strMac = getMacFromHardware();
        }

        return strMac;
    }

    /**
     * 7.0以下手机读取wlan0的MAC地址
     */
    private static String getMacAddress() {
        String mac = "";
        String strMacAddr = null;
        try {
            // Only the first output line is used, trimmed and without any case change. Empty
            // output or an IOException leaves the result empty.
            Process p = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    strMacAddr = line.trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(strMacAddr)) {
            mac = strMacAddr;
        }
        return mac;
    }

    /**
     * 通过WifiManager获取Mac地址
     *
     * @param context
     * @return
     */
    private static String getMacDefault(Context context) {
        if (context == null) {
            return "";
        }
        String mac = "";
        // The system service is looked up through the application context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return "";
        }
        // A null or empty address here yields an empty string.
        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            // Locale.ENGLISH keeps the upper-casing of hex letters independent of the device
            // locale.
            return mac.toUpperCase(Locale.ENGLISH);
        }
        return "";
    }

    /**
     * 遍历网卡获取wlan0的MAC地址
     */
    private static String getMacFromHardware() {

        try {
            List<NetworkInterface> all = Collections.list(java.net.NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                String name = nif.getName();
                byte[] macBytes = nif.getHardwareAddress();
                // Interfaces with no hardware address are skipped and the search goes on.
                if (macBytes == null) {
                    continue;
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, and the final colon
                    // is dropped, so the bytes 0x0A, 0x1B give "0A:1B".
                    String eb = String.format("%02X:", b);
                    res1.append(eb);
                }
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                // The address is formatted for every interface, but only the first one whose name
                // matches wlan0, ignoring case, is returned. An exception during the walk falls
                // through to an empty string.
                if (name.equalsIgnoreCase("wlan0")) {
                    return res1.toString();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
