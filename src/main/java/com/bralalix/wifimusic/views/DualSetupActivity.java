/*
 * Lists speakers found on Wi-Fi and applies one of three actions chosen by the static
 * `DualSetupAdapter.dualAdapter`: group toggle, stereo channel or firmware upgrade. `onCreate`
 * resets `DataController` and `channel`, configures the screen for the mode, and starts a spinner
 * plus a `DISCO` thread. `disco_callback` polls that thread until it ends, then messages
 * `handler2` and installs the list adapter. A row click stores `mDevice`; `AsyncTask` classes then
 * POST form data to the device's `/boafrm` endpoints through `AppClient`. On HTTP 200 they update
 * `mDevice` and redraw the list. The stereo path goes through `DualSetupPairDialog` and returns
 * through `onResume`, which reads the static `channel`.
 */
package com.bralalix.wifimusic.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalix.wifimusic.adapter.DualSetupAdapter;
import com.bralalix.wifimusic.dialog.DualSetupPairDialog;
import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.UIHelper;

import java.util.Scanner;

public class DualSetupActivity extends BaseActivity {

	private ImageView dualsetup_back;

	private TextView dualsetup_title;

	private TextView dualsetup_tips;

	private TextView dualsetup_not_tips;

	private Button dualsetup_check;// 检查按钮

	private ListView dualsetup_listView;

	private ImageView dualsetup_loadding;
	
	/**
	 * Created on the activity's thread and used both for polling and as the handler given to
	 * `DISCO`.
	 */
	private Handler handler = new Handler();
	
	private DISCO disco;
	
	/**
	 * Shared by every task: each `onPreExecute` replaces it and the matching `onPostExecute`
	 * dismisses it.
	 */
	ProgressDialog dialog = null;
	
	/**
	 * Set in the update check's background step and cleared once the response has been parsed.
	 */
	private boolean mCheckingForUpdates = false;

	private Device mDevice;
	
	/**
	 * These values match what `DeviceM4Activity` writes into `dualAdapter`.
	 */
	static final int MULTI_ROOM = 1;
	static final int STEREO_PAIR = 2;
	static final int FIRMWARE_UPGRADE = 3;
	
	/**
	 * Empty means no pairing is pending. "L+R" and "L" are matched exactly; any other non-empty
	 * value is handled as the right channel.
	 */
	public static String channel = "";
	public static int int_channal = 0;

	/**
	 * Reposts itself every 100 ms until the discovery thread ends. A non-empty device list sends
	 * message 1 and installs the adapter; an empty one sends message 2.
	 */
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
				if (DataController.mListOfDevice.size() > 0) {	
					handler2.sendEmptyMessage(1);
					initData();
				} else {
					handler2.sendEmptyMessage(2);
				}
			} else {
				System.out.println("disco_callback...");
				handler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Both messages stop the spinner; only message 2 hides the tip and shows the "nothing found"
	 * text.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dualsetup_loadding.clearAnimation();
			dualsetup_loadding.setVisibility(View.GONE);
			if (msg.what == 2) {
				dualsetup_tips.setVisibility(View.GONE);
				dualsetup_not_tips.setText(R.string.dualsetup_title_noscan);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dualsetup);
		
		// Reset before `init` starts discovery, which fills this list.
		DataController.init();

		// Clearing a value left by an earlier visit keeps the first `onResume` from starting a
		// pairing request.
		channel = "";
		initView();
		init();

	}
	
	@Override
	protected void onResume() {
		
		// Runs after `onCreate` and on return from the pair dialog. A non-empty `channel` means a
		// selection was made, and `pairAsytask` applies it to the `mDevice` chosen by the row
		// click.
		if(!channel.equals("")){
			new pairAsytask().execute();
		}
		
		super.onResume();
	} 
	
	private void init(){
		// The spinner keeps turning until `handler2` stops it. Without Wi-Fi no thread starts, so
		// no message arrives.
		Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.start_loadding);
		LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        dualsetup_loadding.startAnimation(operatingAnim);
		
		if (NetworkHelper.isWiFiConnected(getApplicationContext())) {
			
			// Also reached from `startUpdateAsytask`, so a successful upgrade request clears and
			// rescans the list.
			DataController.deviceRemoveAll();
			
			disco = new DISCO(disco_callback);
			disco.init("GGMM", handler);
			disco.start();
		}
	}

	private void initData() {

		DualSetupAdapter adapter = new DualSetupAdapter(this);
		dualsetup_listView.setAdapter(adapter);
	}

	private void initView() {
		dualsetup_title = (TextView) findViewById(R.id.dualsetup_title);
		dualsetup_tips = (TextView) findViewById(R.id.dualsetup_tips);
		dualsetup_not_tips = (TextView) findViewById(R.id.dualsetup_not_tips);
		dualsetup_check = (Button) findViewById(R.id.dualsetup_check);

		// The check button stays visible only in firmware mode; the multi-room and pair modes hide
		// it.
		if (DualSetupAdapter.dualAdapter == MULTI_ROOM) {
			dualsetup_title.setText(R.string.dualsetup_title_room);
			dualsetup_tips.setText(R.string.dualsetup_title_tip_room);
			dualsetup_check.setVisibility(View.GONE);
		} else if (DualSetupAdapter.dualAdapter == STEREO_PAIR) {
			dualsetup_title.setText(R.string.dualsetup_title_pair);
			dualsetup_tips.setText(R.string.dualsetup_title_tip_pair);
			dualsetup_check.setVisibility(View.GONE);
		} else if (DualSetupAdapter.dualAdapter == FIRMWARE_UPGRADE) {
			dualsetup_title.setText(R.string.dualsetup_title_update);
			dualsetup_tips.setVisibility(View.GONE);
		}

		// These views are looked up before `BindListener`, which attaches listeners to them.
		dualsetup_listView = (ListView) findViewById(R.id.dualsetup_listView);
		dualsetup_back = (ImageView) findViewById(R.id.dualsetup_back);
		dualsetup_loadding = (ImageView) findViewById(R.id.dualsetup_loadding);

		BindListener();
	}

	private void BindListener() {

		dualsetup_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 检查
		dualsetup_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new checkAsytask().execute();
			}
		});

		dualsetup_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Row position is used as the index into `DataController`, so list order and
				// adapter rows must match.
				mDevice = DataController.getDevice(position);
				
				if (DualSetupAdapter.dualAdapter == MULTI_ROOM) {
					
					new roomAsytask().execute();

				} else if (DualSetupAdapter.dualAdapter == STEREO_PAIR) {

					Intent intent = new Intent(DualSetupActivity.this,
							DualSetupPairDialog.class);
					startActivity(intent);

				} else if (DualSetupAdapter.dualAdapter == FIRMWARE_UPGRADE) {
					
					// An upgrade is offered only for devices flagged as needing one, and only
					// after the user confirms.
					if (mDevice.is_need_to_upgrade_fw) {
						
						if (NetworkHelper.isWiFiConnected(DualSetupActivity.this)) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(DualSetupActivity.this);
					        builder.setMessage(DualSetupActivity.this.getString(R.string.dualsetup_dialog_msg));
					        builder.setPositiveButton(DualSetupActivity.this.getString(R.string.app_exit_positive), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int id) {
					            	new startUpdateAsytask().execute();
					                dialog.cancel();
					            }
					        });
					        builder.setNegativeButton(DualSetupActivity.this.getString(R.string.app_exit_negative), new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					            }
					        });
					        builder.create().show();
						} else {
							UIHelper.showCenterToast(DualSetupActivity.this, ""+ getText(R.string.app_isnetwork));
						}
						
					}
				}

			}
		});
	}

	/**
	 * Toggles group membership: a device with a group gets `group=0`, one without gets `group=1`.
	 * On 200 the field flips, for example null → "receiver".
	 */
	class roomAsytask extends AsyncTask<Object, Object, Object> {
		int result = 0;

		@Override
		protected Object doInBackground(Object... paramas) {
			// Runs off the UI thread and reads `mDevice` as it is when the task runs.
			String url = String.format("http://%s/boafrm/formGroup", mDevice.ip);
			int group = (mDevice.group != null) ? 0 : 1;
			String data = String.format("group=%d&apply=Apply",group);
			result = AppClient.run_post(url, data);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			
			dialog = ProgressDialog.show(DualSetupActivity.this, null, getText(R.string.app_init_load).toString(), true, true);
			dialog.setCancelable(true);
			
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			if (this.result == 200) {
				mDevice.group = (mDevice.group == null) ? "receiver" : null;
				dualsetup_listView.invalidateViews();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Maps `channel` to the form: "L+R" sends `channel=0` with no group, "L" sends
	 * `group=1&channel=1`, anything else `group=1&channel=2`.
	 */
	class pairAsytask extends AsyncTask<Object, Object, Object> {

		int result = 0;

		@Override
		protected Object doInBackground(Object... paramas) {
			String url, data;
			url = String
					.format("http://%s/boafrm/formGroup", mDevice.ip);
			if (channel.equals("L+R"))
				data = String.format("channel=%d&apply=Apply", 0);
			else if (channel.equals("L"))
				data = String.format("group=1&channel=%d&apply=Apply", 1);
			else
				data = String.format("group=1&channel=%d&apply=Apply", 2);
			System.out.println("ddddddddd="+url+" "+data);
			result = AppClient.run_post(url, data);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			
			dialog = ProgressDialog.show(DualSetupActivity.this, null, getText(R.string.app_init_load).toString(), true, true);
			dialog.setCancelable(true);
			
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			// Only a 200 updates the local state: "L+R" clears `pair`, while L or R set group
			// "receiver" and the matching pair.
			if (this.result == 200) {
				if (channel.equals("L+R"))
					mDevice.pair = null;
				else if (channel.equals("L")) {
					mDevice.group = "receiver";
					mDevice.pair = "L";
				} else {
					mDevice.group = "receiver";
					mDevice.pair = "R";
				}
				dualsetup_listView.invalidateViews();
			}
			// Cleared whatever the result, so the next `onResume` does not resend the request.
			channel = "";
			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches a text file of key=value lines, storing `fw_version` and `url` into static
	 * `DataController` fields for the list and for `startUpdateAsytask`.
	 */
	class checkAsytask extends AsyncTask<Object, Object, Object> {
		
		String results = "";

		@Override
		protected Object doInBackground(Object... paramas) {
			mCheckingForUpdates = true;
			results = AppClient.run_get("http://vendor.example/assets/download/firmware/m/m4/M4.txt");
			Log.d("LOGCAT", results);
			return null;
		}

		@Override
		protected void onPreExecute() {
			
			dialog = ProgressDialog.show(DualSetupActivity.this, null, getText(R.string.app_check).toString(), true, true);
			dialog.setCancelable(true);
			
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			System.out.println("ddddddddd="+results);
			// An empty response leaves the stored values alone and `mCheckingForUpdates` still
			// true.
			if (!results.equals("")) {
				
				if (mCheckingForUpdates) {
					Scanner scanner = new Scanner(results);
					String newLine;
					while (scanner.hasNextLine()) {
						newLine = scanner.nextLine();
						int i = newLine.indexOf('=');
						if (i < 0)
							continue;
						String key = newLine.substring(0, i);
						String value = newLine.substring(i + 1);
						if (key.equals("fw_version"))
							DataController.mLatestFwVer = value;
						else if (key.equals("url"))
							DataController.mLatestFwUrl = value;
					}
					scanner.close();
				}
				
				mCheckingForUpdates = false;
				dualsetup_listView.invalidateViews();
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Posts the URL found by the last check, so the check must run first for `mLatestFwUrl` to
	 * hold a fetched value.
	 */
	class startUpdateAsytask extends AsyncTask<Object, Object, Object> {

		int result = 0;

		@Override
		protected Object doInBackground(Object... paramas) {
			String url, data;
			url = String
					.format("http://%s/boafrm/formUpgradeURL", mDevice.ip);
			data = String.format("url=%s&apply=Apply", DataController.mLatestFwUrl);
			result = AppClient.run_post(url, data);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			
			dialog = ProgressDialog.show(DualSetupActivity.this, null, getText(R.string.app_init_load).toString(), true, true);
			dialog.setCancelable(true);
			
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			// On 200 it reruns `init`, restarting the spinner and discovery to refresh device
			// states.
			if (this.result == 200)
				init();
			super.onPostExecute(result);
		}

	}

}
