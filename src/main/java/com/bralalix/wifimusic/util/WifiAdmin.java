/*
 * Wraps the platform Wi-Fi service for the Wi-Fi radio state and the current network name, while
 * the connected check goes through NetworkHelper instead.
 */
package com.bralalix.wifimusic.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bralalix.wifimusic.dual.NetworkHelper;

public class WifiAdmin {
	private final Context mContext;
	private final WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// The application context is kept rather than the caller's, so holding this object never
		// keeps an activity alive.
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	/** One of WifiManager.WIFI_STATE_*. */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public boolean isWifiConnected() {
		// The answer comes from NetworkHelper.isInternetAccessible, not from mWifiManager, so it
		// can differ from what checkState reports.
		return NetworkHelper.isInternetAccessible(mContext);
	}

	/** The SSID as the platform reports it, inside double quotes. */
	public String getSSID() {
		return mWifiManager.getConnectionInfo().getSSID();
	}
}
