/*
 * Checks Wi-Fi state through Android system services and keeps the results in static fields shared
 * with DISCO. isWiFiConnected must succeed before a discovery run, because it records the local
 * and broadcast addresses that DISCO binds to and sends to. When either check fails, it stores a
 * localized message in mErrorMessage for the caller to show.
 */
package com.bralalix.wifimusic.dual;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.views.R;

import java.net.InetAddress;

public class NetworkHelper {

    public static String mErrorMessage;
    public static int    mIpAddress;
    public static int    mBroadcastAddress;

    /**
     * 将低字节在前的int地址转换为InetAddress
     */

    public static InetAddress toInetAddress(int addr) throws Throwable {
        // Shifting by 0, 8, 16 and 24 takes the low byte first, so 0x1401A8C0 becomes
        // 192.168.1.20.
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((addr >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    /**
     * WiFi是否可用，可用时记录本机地址和广播地址
     */

    public static boolean isWiFiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns true once Wi-Fi is enabled and has an address (it is 0 until a network is
        // joined). The addresses it records are the ones DISCO binds to and broadcasts on.
        if (wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.getDhcpInfo().ipAddress != 0) {
            DhcpInfo mdhcpInfo = wifiManager.getDhcpInfo();

            mIpAddress = mdhcpInfo.ipAddress;

            mBroadcastAddress = (mdhcpInfo.ipAddress & mdhcpInfo.netmask) | ~mdhcpInfo.netmask;

            JLog.i("ipAddress = 0x%08x : " + mIpAddress);
            JLog.i("netmask   = 0x%08x : " + mBroadcastAddress);
            return true;
        } else {
            mErrorMessage = context.getString(R.string.app_isnetwork);
            return false;
        }
    }

    /**
     * WiFi网络是否已连接
     */

    public static boolean isInternetAccessible(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads only the Wi-Fi NetworkInfo's connected state; it contacts no host and records no
        // addresses.
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (networkInfo != null && networkInfo.isConnected()) {
            JLog.i("isInternetAccessible: YES");
            return true;
        } else {
            JLog.i("isInternetAccessible: NO");
            mErrorMessage = context.getString(R.string.app_isnetwork);
            return false;
        }
    }
}
