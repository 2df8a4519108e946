/*
 * Static helpers for the activities: package and service queries, network state, toasts, launching
 * other apps, and the DLNA renderer chosen in the UI, which is shared process-wide through two
 * static fields.
 */
package com.bralalix.wifimusic.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.entity.AppInfo;

import org.cybergarage.upnp.Device;

import java.io.File;
import java.util.ArrayList;

public class UIHelper {
	/** The DLNA renderer chosen in the UI; null means local playback. */
	public static Device mDevTmp;
	/** The renderers offered in the picker. */
	public static ArrayList<Device> mDevDatas;

	public static int getVersionCode(Context context) {
		try {
			// Returns 0 when the package info cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares the fully qualified class name against every running service; newer Android
		// versions report only the caller's own services here.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** Hands the renderer to the DLNA service, which passes it on to its controller once that has started. */
	public static void setMediaRenderer(Context context, Device dev) {
		UMusicDlnaService.getInstance(context).setMediaRenderer(dev);
	}

	/** The installed apps that have a launcher entry. */
	public static ArrayList<AppInfo> getApplicationPackage(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		// One entry per launcher activity, so an app with two launcher icons appears twice.
		for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
			apps.add(new AppInfo(info.activityInfo.packageName, info.loadIcon(pm)));
		}
		return apps;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when no network is active or the active one is still connecting.
		return info != null && info.isConnected();
	}

	public static void showCenterToast(Context context, String msg) {
		JToast.showShortInCenter(context, msg);
	}

	public static void openApp(String packageName, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null for a package that is not installed or has no
		// launchable activity, and then nothing happens.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}
}
