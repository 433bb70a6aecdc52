/*
 * Answers network questions (active connection type, local address, Wi-Fi access point and signal,
 * SIM carrier) by querying Android system services obtained from a caller's Context. Each query
 * logs and swallows failures through Logger, returning a fallback such as "0", -1, 0 or false
 * instead of throwing. getActiveNetworkInfo is the shared lookup behind the connection checks and
 * getNetworkType, while getDeviceAddress chains getWifiBssid and getLocalIp. A static table from
 * WAP APN names to proxies is filled once when the class loads.
 */
package com.tencent.teg.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Helper methods that deal on network specific
 */
public enum NetworkUtils {
    INSTANCE;

    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    // WAP APN name -> proxy of that APN
    private static final HashMap<String, ApnProxy> apnProxies = new HashMap<String, ApnProxy>();

    static {
        // The first three names share one proxy host, and every entry gets port 80 from the
        // ApnProxy constructor.
        apnProxies.put("cmwap", new ApnProxy("10.0.0.172"));
        apnProxies.put("3gwap", new ApnProxy("10.0.0.172"));
        apnProxies.put("uniwap", new ApnProxy("10.0.0.172"));
        apnProxies.put("ctwap", new ApnProxy("10.0.0.200"));
    }

    /**
     * Get local ip
     *
     * @return ip
     */
    public static String getLocalIp() {
        try {
            // getNetworkInterfaces may return null when no interfaces exist, so "0" is returned,
            // matching the failure fallback below.
            if (NetworkInterface.getNetworkInterfaces() == null) return "0";
            // Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses are
            // skipped, so a device with only IPv6 addresses ends with "0".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        final String host = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(host)) {
                            return host;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e, "fail to get local ip address");
        }
        return "0";
    }

    /**
     * If device have wifi
     *
     * @param context context that can get activity info
     */
    public static boolean isWifiConnected(Context context) {
        // The null check is redundant for safety, because getActiveNetworkInfo also catches a null
        // context, but it skips the logged failure.
        if (context == null) {
            return false;
        }

        final NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Mirrors isWifiConnected for a cellular active network; a missing network or failed lookup
     * gives false.
     */
    public static boolean isMobileConnected(Context context) {
        if (context == null) {
            return false;
        }

        final NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Get connected type about network
     *
     * @param context context that can get activity info
     * @return 10 for wifi, 3/4/5 for 2G/3G/4G, 2 for other mobile, 1 for other types, -1 if not connected
     * @see NetworkInfo#getType()
     * @see NetworkInfo#getSubtype()
     * @see android.telephony.TelephonyManager
     * @see android.telephony.TelephonyManager#getNetworkType()
     */
    public static int getNetworkType(Context context) {
        // A null context also ends as -1, because getActiveNetworkInfo catches the failure and
        // returns null.
        final NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        // For example, an active mobile network with subtype LTE returns 5, HSPA returns 4, and
        // EDGE returns 3.
        if (activeNetwork != null) {
            final int type = activeNetwork.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return 10;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                switch (activeNetwork.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 3;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return 4;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return 5;
                    // Any mobile subtype not listed above, including NETWORK_TYPE_UNKNOWN, returns
                    // 2.
                    default:
                        return 2;
                }
            } else {
                // An active network that is neither Wi-Fi nor mobile, such as Ethernet, returns 1.
                return 1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Wifi地址bssid 或者 IP形式
     */
    public static String getDeviceAddress(Context context) {
        final String bssid = getWifiBssid(context);
        // getWifiBssid gives "0" on failure or a null WifiInfo, but passes through a null BSSID
        // when no access point is joined; both cases fall back to the local IP.
        return (bssid == null || bssid.equals("0")) ? getLocalIp() : bssid;
    }

    /**
     * Maps the SIM operator code to 3, 2 or 1. An unmatched code, a null context or a failure
     * leaves 0. The three code sets are disjoint, so at most one assignment applies.
     */
    public static byte getIspType(Context context) {
        byte type = 0;
        try {
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String ispType = tm.getSimOperator();

                if (ispType != null) {
                    if (ispType.equals("46000") || ispType.equals("46002") || ispType.equals("46007") || ispType.equals("46020"))
                        type = 3;
                    if (ispType.equals("46001") || ispType.equals("46006"))
                        type = 2;
                    if (ispType.equals("46003") || ispType.equals("46005"))
                        type = 1;
                }
            }
        } catch (Exception e) {
            Logger.error(e, "fail to get Isp");
        }
        return type;
    }

    public static int getWifiSignalLevel(Context context) {
        try {
            // A null context or service throws here and is caught as a Throwable, giving -1.
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            // A null BSSID means no access point is joined, giving -1. Otherwise the RSSI is
            // scaled by calculateSignalLevel into five levels, 0 through 4.
            if (wifiInfo.getBSSID() != null) {
                final int rssi = wifiInfo.getRssi();
                return WifiManager.calculateSignalLevel(rssi, 5);
            }
        } catch (Throwable t) {
            Logger.error(t, "fail to get active network info");
        }
        return -1;
    }

    /**
     * Catches Throwable so that a null context or a missing service yields null, which every
     * caller treats as not connected.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            Logger.error(e, "fail to get active network info");
            return null;
        }
    }

    /**
     * Get the mac address of the connecting access point
     * <pre>If not connect access point, will return {@code null}</pre>
     *
     * @param context context that can get activity info
     * @return route bssid
     */
    private static String getWifiBssid(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            // A non-null WifiInfo may still return a null BSSID, and that null goes back to the
            // caller unchanged.
            if (wifiInfo == null) return "0";
            return wifiInfo.getBSSID();
        } catch (Exception e) {
            Logger.error(e, "fail to get route mac");
        }
        return "0";
    }
}
