/*
 * Shows a title picked by the device type from AppStatus and two choices, wlan and wifi. The
 * main-thread handler attaches the click listener only after a background task has waited one
 * second. A tap records net_type (1 or 2) and opens Dev91Activity with it as an extra; for device
 * types 3 and 4 it first sets DataController.mDevice to the first listed device when a list
 * exists. setIntent routes on net_type instead, and the animation helpers set or clear slide
 * animations on Dev0Activity's static flipper.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Dev9Activity extends BaseActivity {
	private TextView dev9_wlan,dev9_wifi;
	private TextView dev9_title;
	private int net_type = 0;
	int devType;
	/**
	 * The message content is ignored: any message posted here attaches the listeners, and it runs
	 * on the main looper, so the view calls happen on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			dev9_wlan.setOnClickListener(new BindListener());
			dev9_wifi.setOnClickListener(new BindListener());
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.dev9);
		ExitApplication.getInstanse().addActivity(this);
		devType = AppStatus.getInstance().getDevType();
		initView();
	}

	private void initView() {
		dev9_wlan = (TextView) findViewById(R.id.dev9_wlan);
		dev9_wifi = (TextView) findViewById(R.id.dev9_wifi);
		dev9_title = (TextView) findViewById(R.id.dev9_title);
		// Types 3 and 4 share one title string; any other value keeps the layout's default text.
		if(devType == 1){
			dev9_title.setText(R.string.dev9_titles);
		}else if(devType == 2){
			dev9_title.setText(R.string.dev9_title);
		}else if (devType == 3) {
			dev9_title.setText(R.string.dev9_title_m4);
		}else if(devType == 4){
			dev9_title.setText(R.string.dev9_title_m4);
		}
		// Click listeners are attached only after a one-second delay
		ExecutorService exec = Executors.newSingleThreadExecutor();
		// The task keeps running after shutdown() below; shutdown only stops new submissions, so
		// the worker thread ends once the sleep and send are done.
		exec.submit(() -> {
			try {
				Thread.sleep(1000);
				handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		});
		exec.shutdown();
	}

	/**
	 * net_type 1 goes to Dev921Activity; every other value, including the initial 0, goes to
	 * Dev911Activity.
	 */
	public void setIntent() {
		if (net_type == 1) {
			Intent ma = new Intent(Dev9Activity.this, Dev921Activity.class);
			ma.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ma);
			Dev9Activity.this.overridePendingTransition(R.anim.d_left_in,
					R.anim.d_left_out);
		} else {
			Intent ma = new Intent(Dev9Activity.this,
					Dev911Activity.class);
			ma.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ma);
			Dev9Activity.this.overridePendingTransition(R.anim.d_left_in,
					R.anim.d_left_out);
		}
	}

	public void animationgoin() {
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_left_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_left_out);
	}

	public void animationback() {
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_right_in);
		Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_right_out);
	}

	/**
	 * Passing null removes both animations, so the next flip changes views without a transition.
	 */
	public void clearanim() {
		Dev0Activity.D_viewFlipper.setInAnimation(null);
		Dev0Activity.D_viewFlipper.setOutAnimation(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's own default key handling is not run
		// for any key.
		return false;
	}

	private class BindListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A click from any other view leaves net_type at its previous value and still starts
			// Dev91Activity.
			switch (v.getId()) {
			case R.id.dev9_wlan:
				net_type = 1;
				break;
			case R.id.dev9_wifi:
				net_type = 2;
				break;
			}
			if (devType == 3
					|| devType == 4) {
				// Only the list is checked for null here; it is not checked for emptiness before
				// index 0 is requested.
				if (DataController.mListOfDevice != null) {
					DataController.mDevice = DataController.getDevice(0);
				}
			}
			Intent ma = new Intent(Dev9Activity.this,
					Dev91Activity.class);
			ma.putExtra("net_type", net_type);
			ma.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ma);
			Dev9Activity.this.overridePendingTransition(R.anim.d_left_in,
					R.anim.d_left_out);
		}

	}

}
