/*
 * An immutable pair of a package name and its launcher icon, as UIHelper.getApplicationPackage
 * builds them.
 */
package com.bralalix.wifimusic.entity;

import android.graphics.drawable.Drawable;

/** An installed app. */
public class AppInfo {

	private final String packageName;
	private final Drawable appIcon;

	public AppInfo(String packageName, Drawable appIcon) {
		this.packageName = packageName;
		this.appIcon = appIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}
}
