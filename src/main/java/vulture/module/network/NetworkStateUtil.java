/*
 * Reads the device's current connectivity from Android system services and packs it into a
 * NetworkState. getNetworkState checks the active network and hands it to buildNetworkState, which
 * chooses an address lookup by network type. For ethernet and mobile it takes the first usable
 * IPv4 address across all interfaces; for Wi-Fi it takes the Wi-Fi manager's address and the SSID.
 * No active network, or an unhandled type, yields the unavailable state.
 */
package vulture.module.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valvirex.shared.call.NetworkState;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.logging.Logger;

/**
 * the class is wrapper for {@link ConnectivityManager}.
 */
public class NetworkStateUtil {
    private static final Logger logger = Logger.getLogger(NetworkStateUtil.class.getName());

    /**
     * 获取当前网络状态
     *
     * @param context
     * @return NetworkState
     */
    public static NetworkState getNetworkState(Context context, Intent intent) {
        //获取ConnectivityManager的实例对象
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, and that maps to the
        // unavailable state; the intent argument is never read.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null) {
            return getUnavailableState();
        } else {
            return buildNetworkState(context, info);
        }
    }

    private static NetworkState buildNetworkState(final Context context, final NetworkInfo info) {
        NetworkState state = null;
        // Types not listed here, such as Bluetooth or VPN, leave state null and fall through to
        // the unavailable state below.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                final String ethernetIpAddr = NetworkStateUtil.getLocalIpAddress();
                state = new NetworkState(NetworkState.NetworkType.ETHERNET, "", ethernetIpAddr, 4);
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                String ipAddr = NetworkStateUtil.getLocalIpAddress();
                // The NetworkInfo subtype is mapped to a mobile class by
                // NetworkState.MobileNetworkClass.
                state = new NetworkState(NetworkState.NetworkType.MOBILE, ipAddr, "", NetworkState.MobileNetworkClass.getNetworkClass(context, info.getSubtype()));
                break;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                String wifiIpAddr = NetworkStateUtil.getWifiIpAddress(context);
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String wifiName = "";
                // getConnectionInfo may return null, and in that case the name stays empty.
                if (wifiInfo != null) {
                    // Android reports a named SSID wrapped in double quotes, so "Office" in quotes
                    // becomes Office.
                    wifiName = NetworkStateUtil.stripQuotes(wifiInfo.getSSID());
                }
                state = new NetworkState(NetworkState.NetworkType.WIFI, wifiIpAddr, wifiName);
                break;
        }

        if (state == null) {
            state = NetworkStateUtil.getUnavailableState();
        }
        logger.info("get network state=" + state);

        return state;
    }

    /**
     * A new object is built on each call, with type UN_KNOWN and mobile class CLASS_UNKNOWN.
     */
    public static NetworkState getUnavailableState() {
        return new NetworkState(NetworkState.NetworkType.UN_KNOWN, "Unavailable", "", NetworkState.MobileNetworkClass.CLASS_UNKNOWN);
    }

    /**
     * 获取设备IP地址
     *
     * @return String
     */
    public static String getLocalIpAddress() {
        logger.info("Begin to get local host adderess.");
        Enumeration<NetworkInterface> enumInterface = null;
        try {
            //返回当前机器的网络接口列表
            enumInterface = NetworkInterface.getNetworkInterfaces();
        } catch (Exception e) {
            logger.severe("IP ADDRESS ERROR:" + e.toString());
        }
        // If listing the interfaces threw or returned null, the result is an empty string rather
        // than null.
        if (enumInterface == null) {
            return "";
        }
        while (enumInterface.hasMoreElements()) {
            NetworkInterface card = enumInterface.nextElement();
            // If isUp throws, the interface is not skipped and its addresses are still scanned.
            try {
                // 判断是否被使用
                if (!card.isUp()) {
                    continue;
                }
            } catch (SocketException e){
                e.printStackTrace();
            }

            //当前的网络接口关联着的IP地址列表
            Enumeration<InetAddress> inetAds = card.getInetAddresses();
            while (inetAds.hasMoreElements()) {
                InetAddress ad = inetAds.nextElement();
                // The first IPv4 address that is not loopback, link-local or wildcard wins, so
                // interface order decides the result when several are up; an empty string means no
                // address qualified.
                if (ad instanceof Inet4Address
                        && !NetworkStateUtil.isLocalAddress(ad)
                        && !ad.getHostAddress().equals("0.0.0.0")) {
                    return ad.getHostAddress();
                }
            }
        }
        return "";
    }

    public static boolean isLocalAddress(InetAddress ad) {
        return ad.isLoopbackAddress() || ad.isLinkLocalAddress()
                || ad.isAnyLocalAddress();
    }

    /**
     * 获取wifi的IP地址
     *
     * @param context
     * @return String
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // An empty string comes back only when the Wi-Fi service is missing; a zero address
        // integer formats as 0.0.0.0.
        if (wifiManager != null) {
            //获取当前wifi连接信息
            WifiInfo info = wifiManager.getConnectionInfo();
            return formatIpv4(info.getIpAddress());
        }
        return "";
    }

    /**
     * The first octet sits in the lowest byte, so bytes are read from low to high; for example
     * 0x0101A8C0 becomes 192.168.1.1. The 0xFF mask removes the sign that the arithmetic shift
     * carries into the top octet.
     */
    private static String formatIpv4(int ip) {
        StringBuffer sb = new StringBuffer();
        sb.append((ip & 0x000000FF)).append(".");
        sb.append((ip >> 8) & 0x000000FF).append(".");
        sb.append((ip >> 16) & 0x000000FF).append(".");
        sb.append((ip >> 24) & 0x000000FF);
        return sb.toString();
    }

    /**
     * 去掉首尾的双引号
     */
    public static String stripQuotes(String nameStr) {
        // null passes through. A string that is not quoted at both ends, or a lone quote
        // character, is returned unchanged, and a pair of quotes becomes an empty string.
        if (nameStr == null) {
            return null;
        } else {
            int strLen = nameStr.length();
            if (strLen > 1 && nameStr.charAt(0) == '\"'
                    && nameStr.charAt(strLen - 1) == '\"') {
                return nameStr.substring(1, strLen - 1);
            } else {
                return nameStr;
            }
        }
    }

}
