/*
 * Lets a header view extend under a translucent status bar by growing the view by the status bar's
 * height.
 */
package com.bralalix.wifimusic.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class StatusBarUtil {

	/**
	 * Makes the status bar translucent and lets the given header (a toolbar with its own
	 * background) run under it, padded by the status bar's height. An activity embedded in an
	 * ActivityGroup has no status bar of its own, so the flag goes on the top activity's window.
	 */
	public static void setGradientColor(Activity activity, View view) {
		Activity top = activity;
		while (top.getParent() != null) {
			top = top.getParent();
		}
		top.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The system dimen is looked up by name. If it is missing, height is 0 and the view keeps
		// its size.
		int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Only a fixed height grows, e.g. 48 dp plus the status bar. MATCH_PARENT and WRAP_CONTENT
		// are negative and skip this. Each call adds the height again.
		if (lp != null && lp.height > 0) {
			lp.height += height;
			view.setLayoutParams(lp);
		}
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
				view.getPaddingRight(), view.getPaddingBottom());
	}
}
