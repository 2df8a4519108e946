/*
 * Offers rescan, new and cancel; rescan and new both record a choice in the static dialog_choose
 * and start a device scan. scanDevices resets DataController and returns if Wi-Fi is down.
 * Otherwise it clears the device list, shows a progress dialog and starts a DISCO thread with
 * disco_callback and the handler. When run, the callback polls every 10 ms until that thread has
 * terminated, then sends message 0. The handler then dismisses the dialog, calls ExitApplication's
 * exit and starts Dev0Activity with CLEAR_TOP.
 */
package com.bralalix.wifimusic.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.util.ExitApplication;

public class Devdialog extends BaseActivity {
	private RelativeLayout dialog_new, dialog_no, dialog_rescan, dialog_rl;
	/**
	 * Shared across instances and holds "rescan" or "new" after a tap; it stays an empty string
	 * until one of those buttons is pressed.
	 */
	public static String dialog_choose = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_devdialog);
		initView();
	}

	private void initView() {
		dialog_new = (RelativeLayout) this.findViewById(R.id.dialog_new);
		dialog_no = (RelativeLayout) this.findViewById(R.id.dialog_no);
		dialog_rescan = (RelativeLayout) this.findViewById(R.id.dialog_rescan);
		dialog_rl = (RelativeLayout) this.findViewById(R.id.dialog_rl);

		dialog_rescan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog_choose = "rescan";
				scanDevices();
			}
		});
		dialog_new.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog_choose = "new";
				scanDevices();
			}
		});
		dialog_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	ProgressDialog dialog = null;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// dialog is assigned in scanDevices before the DISCO thread starts, so messages from a
			// scan find it set.
			dialog.dismiss();
			ExitApplication.getInstanse().exit();
			Intent main = new Intent(Devdialog.this, Dev0Activity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
		};
	};

	private DISCO disco;
	private Runnable disco_callback = new Runnable() {
		@Override
		public void run() {
			if (disco.getState() == Thread.State.TERMINATED) {
				System.out.println("disco_callback done");
				disco.interrupt();
				try {
					disco.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Both branches send message 0, so the outcome does not depend on whether a device
				// list exists.
				if (DataController.mListOfDevice != null) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(0);
				}
			} else {
				System.out.println("disco_callback...");
				// Reposts itself on the main-looper handler, so the polling runs on the UI thread.
				handler.postDelayed(this, 10);
			}
		}
	};

	private void scanDevices() {
		DataController.init();
		Context ctx = this.getApplicationContext();
		// With Wi-Fi off, DataController.init has still run, but no dialog or scan starts, so the
		// tap shows nothing.
		if (!NetworkHelper.isWiFiConnected(ctx)) {
			return;
		}
		DataController.deviceRemoveAll();
		dialog = ProgressDialog.show(this, null,
				getString(R.string.music_all_scan_loadding), true, true);
		// show was called with cancelable true; this call overrides that, so the user cannot
		// dismiss the progress dialog.
		dialog.setCancelable(false);
		disco = new DISCO(disco_callback);
		disco.init("GGMM", handler);
		disco.start();
	}

	@Override
	protected void onStop() {
		// Finishing on stop closes the dialog whenever it leaves the foreground, including when
		// Dev0Activity is started.
		finish();
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
