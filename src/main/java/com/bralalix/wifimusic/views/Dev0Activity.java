/*
 * Hosts a setup flow as an ActivityGroup. Its ViewFlipper and LocalActivityManager are published
 * in static fields so child screens such as Dev1Activity can append their windows as flipper
 * pages. On creation it registers with ExitApplication, fills those fields and then starts
 * Dev2Activity as an ordinary activity. Pressing back with one page left calls ExitApplication's
 * exit.
 */
package com.bralalix.wifimusic.views;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.bralalix.wifimusic.R;
import com.bralalix.wifimusic.util.ExitApplication;

public class Dev0Activity extends ActivityGroup {
	/**
	 * Static and set in initView, so children can use it only after this group is created; a later
	 * instance overwrites it.
	 */
	public static ViewFlipper D_viewFlipper;
	public static int childID = 0;// 标识
	Boolean first = false;
	public static LocalActivityManager D_activityManager;
	public static boolean isDev2Lanya2 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev0);
		ExitApplication.getInstanse().addActivity(this);
		initView();
		setupView();

	}

	private void setupView() {
		Intent intent = new Intent(this, Dev2Activity.class);
		startActivity(intent);
	}

	private void initView() {
		D_viewFlipper = (ViewFlipper) this.findViewById(R.id.dev_flipper);
		D_activityManager = this.getLocalActivityManager();
		D_viewFlipper.setLongClickable(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both paths return false without calling super, so this override never reports a key as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			System.out.println("onkey:" + D_viewFlipper.getChildCount());
			if (D_viewFlipper.getChildCount() == 1) {
				ExitApplication.getInstanse().exit();
			}
			return false;
		}
		return false;
	}

	/**
	 * Sets the left-named animations used when moving forward; animationback uses the right-named
	 * ones, and clearanim removes both so later page changes are instant.
	 */
	public void animationgoin() {
		D_viewFlipper.setInAnimation(this, R.anim.d_left_in);
		D_viewFlipper.setOutAnimation(this, R.anim.d_left_out);
	}

	public void animationback() {
		D_viewFlipper.setInAnimation(this, R.anim.d_right_in);
		D_viewFlipper.setOutAnimation(this, R.anim.d_right_out);
	}

	public void clearanim() {
		D_viewFlipper.setInAnimation(null);
		D_viewFlipper.setOutAnimation(null);
	}
}
