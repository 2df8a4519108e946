/*
 * Shows the speakers found on the local network. On resume, when this activity has no parent and
 * WiFi is connected, it clears DataController's device list, shows a blocking loading dialog and
 * starts a DISCO search thread. The disco_callback runnable polls that thread on handler every 100
 * ms. Once the thread has ended, it sends 1 (devices found) or 2 (none) to handler2, which
 * rebuilds the list and adapter on the main thread and closes the dialog. Toolbar and add buttons
 * open other screens, and checkFwUpdate fetches two firmware description files and parses the
 * newer one into DataController.
 */
package com.bralalix.wifimusic.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.R;
import com.bralalix.wifimusic.adapter.AddAdapter;
import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.entity.Result;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.JToast;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.StringUtils;
import com.bralalix.wifimusic.util.UIHelper;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class AddDeviceActivity extends BaseActivity{

	private Toolbar toolbar;
	private ImageView add_dev;
	private ListView add_lv;
	/**
	 * Reused as a cursor over DataController entries while handler2 copies them into list.
	 */
	private com.bralalix.wifimusic.dual.Device mDevice;
	private AddAdapter adapter;
	private DISCO disco;
	private Dialog loadingDialog;
	/**
	 * Set at the start of checkFwUpdate and cleared when its result arrives; the zip combiner
	 * picks a version only while it is true, otherwise it returns an empty string that
	 * judgeVersion never sees.
	 */
	private boolean mCheckingForUpdates = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddevice);

		DataController.init();
		// Saved Result entity read back from preferences; handler2 takes its device name and SSID
		// when the saved network type is 2.
		result = (Result) SPUtils.getObject("RESULT_ENTITY");
		initview();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Discovery runs again on every resume, so the list refreshes when the user returns.
		// Inside MainActivity the group runs the search and fills this list.
		if (getParent() == null)
			setData();
	}

	/**
	 * Built with no looper argument, so it posts to the looper of the thread constructing the
	 * activity; disco_callback reschedules itself on it.
	 */
	Handler handler = new Handler();
	Result result;

	@SuppressLint("InflateParams")
	private void setData() {
		// A search still running from before a pause keeps its dialog and reports when it ends.
		if (disco != null && disco.isAlive())
			return;

		if (NetworkHelper.isWiFiConnected(getApplicationContext())) {
			// Empties the shared device list before a new search, so entries from an earlier run
			// are not counted when disco_callback checks its size.
			DataController.deviceRemoveAll();
			LayoutInflater inflater = LayoutInflater.from(this);
			View v = inflater.inflate(R.layout.loading_dialog, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
			
			 Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(  
					           this, R.anim.load_animation); 
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);
			tipTextView.setText(getText(R.string.adddevice_Searching));
			loadingDialog = new Dialog(this, R.style.loading_dialog);
			// Not cancelable, so only handler2 closes it once the search reports.
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			loadingDialog.show();
			disco = new DISCO(disco_callback);
			disco.init("GGMM", handler);
			disco.start();
		} else {

			// Without WiFi the list is emptied and a fresh adapter set, so devices from an earlier
			// search disappear.
			list.clear();
			adapter = new AddAdapter(this, list);
			add_lv.setAdapter(adapter);
			JToast.showShort(this, getText(R.string.adddevice_nowifi));

		}
	}

	// Polls the discovery thread until it finishes, then reports the outcome to handler2
	private Runnable disco_callback = new Runnable() {
		public void run() {
			if (disco.getState() == Thread.State.TERMINATED) {

				// The thread has already ended, so interrupt has no effect and join returns at
				// once.
				disco.interrupt();
				try {
					disco.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Only the size is tested here; handler2 reads the entries itself on the main
				// thread.
				if (DataController.mListOfDevice.size() > 0) {
					handler2.sendEmptyMessage(1);
				} else {
					handler2.sendEmptyMessage(2);
				}

			} else {
				handler.postDelayed(this, 100);
			}
		}
	};
	private List<com.bralalix.wifimusic.dual.Device> list = new ArrayList<com.bralalix.wifimusic.dual.Device>();

	/**
	 * Bound to the main looper, so list, adapter and dialog are touched only on the UI thread;
	 * what 1 means devices were found, 2 means none.
	 */
	Handler handler2 = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			list.clear();
			if (msg.what == 1) {
				List tmp = DataController.mListOfDevice;
				if (tmp.size() == 0)
					return;
				// The entry whose name equals mDevTmp's friendly name is moved to the front of
				// DataController.mListOfDevice, which tmp refers to directly; t is reset after
				// each miss, so it is non-null only on a match. For names [A, B, C] and friendly
				// name C the list becomes [C, A, B].
				if (UIHelper.mDevTmp != null) {
					Device t = null;
					for (int i = 0; i < tmp.size(); i++) {
						t = (Device) tmp.get(i);
						if (UIHelper.mDevTmp.getFriendlyName().equals(t.getName())) {
							tmp.remove(i);
							break;
						}
						t = null;
					}

					if (t != null) {
						tmp.add(0, t);
					}
				}

				// Each entry is copied into a new Device tagged with the SSID the phone is
				// connected to now.
				for (int i = 0; i < tmp.size(); i++) {
					mDevice = DataController.getDevice(i);
					String name = mDevice.name;
					String fwver = mDevice.fwver;
					String group = mDevice.group;
					String ip = mDevice.ip;
					String pair = mDevice.pair;
					String hwid = mDevice.hwid;
					String ssid = "";
					WifiManager wifiService = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiinfo = wifiService.getConnectionInfo();
					String SSID = null;
					if (null != wifiinfo) {
						SSID = wifiinfo.getSSID();
					}
					// getSSID wraps a UTF-8 name in double quotes, so "Home" becomes Home; an
					// unquoted value is kept as is.
					if (SSID != null && SSID.startsWith("\"")) SSID = SSID.substring(1, SSID.length() - 1);
					ssid = SSID;// 获取连接到的SSID

					Device dev = new Device();
					dev.setName(name);
					dev.setFwver(fwver);
					dev.setModel(mDevice.model);
					dev.setGroup(group);
					dev.setIp(ip);
					dev.setPair(pair);
					dev.setHwid(hwid);
					dev.setSsid(ssid);
					list.add(dev);
				}
				// Saved preferences can add one more entry, only when the device type is 1: name
				// and SSID come from preferences for network type 1, from the saved Result for
				// type 2, and stay null for any other type. The type defaults to 4, so nothing is
				// added when nothing was saved.
				int networkType = SPUtils.getInt("SAVE_NETWORK_TYPE1", 0);
				int modelType = SPUtils.getInt("SAVE_DVICE_TYPE1", 4);
				String wifiName = SPUtils.getString("SAVE_AREA_WIFI_DEVICENAME1", "");
				String SAVE_DVICE_TIME = SPUtils.getString("SAVE_DVICE_TYPE_TIME", "");
				String wiFiStringName = null;
				String wiFiSsid = null;
				if (modelType == 1) {
					if (networkType == 1) {
						wiFiStringName = wifiName;
						wiFiSsid = SPUtils.getString("SAVE_AREA_WIFI1", "");
					} else if (networkType == 2) {
						wiFiStringName = result.getDevicename();
						wiFiSsid = result.getSsid();
					}
					Device dev = new Device();
					dev.setName(wiFiStringName);
					dev.setFwver("v1.1.0.38");
					dev.setIp("GGMMMUSIC");
					dev.setHwid(SAVE_DVICE_TIME);
					dev.setSsid(wiFiSsid);
					list.add(dev);

				}
				// A new adapter is built on each report rather than updating the old one.
				adapter = new AddAdapter(AddDeviceActivity.this, list);
				add_lv.setAdapter(adapter);
				loadingDialog.dismiss();
			}
			if (msg.what == 2) {
				// list was cleared at the top of handleMessage, so an empty adapter replaces the
				// old entries.
				adapter = new AddAdapter(AddDeviceActivity.this, list);
				add_lv.setAdapter(adapter);
				loadingDialog.dismiss();
				JToast.showLongInCenter(AddDeviceActivity.this, getText(R.string.adddevice_nodevice));
			}
		};
	};

	private void initview() {
		add_lv = (ListView) this.findViewById(R.id.add_lv);
		add_dev = (ImageView) this.findViewById(R.id.add_dev);
		toolbar = (Toolbar) findViewById(R.id.toolbar_add_device);
		// The menu belongs to the toolbar; its listener below opens SettingActivity for any item
		// without checking which one.
		toolbar.inflateMenu(R.menu.add_device_menu);
		setStatusBarColor(toolbar);
		BindListener();
	}

	/**
	 * 监听事件的方法
	 */
	private void BindListener() {
		final Activity a = AddDeviceActivity.this;

		// The back arrow returns to MusicPlayActivity with CLEAR_TOP and finishes this screen
		// before the slide transition.
		toolbar.setNavigationOnClickListener(v -> {
			Intent i = new Intent(a, MusicPlayActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			a.startActivity(i);
			a.finish();
			a.overridePendingTransition(R.anim.d_right_in, R.anim.d_right_out);
		});

		add_dev.setOnClickListener(v -> {
			// ExitApplication's exit runs before Dev0Activity starts, and Dev0Activity then
			// registers itself with the same instance.
			ExitApplication.getInstanse().exit();
			Intent intent = new Intent(a, Dev0Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 销毁之前的actvity，直到该界面是最上方界面
			a.startActivity(intent);
			a.overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
		});

		toolbar.setOnMenuItemClickListener(item -> {
			Intent intent = new Intent(a, SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 销毁之前的actvity，直到该界面是最上方界面
			a.startActivity(intent);
			a.overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
			return true;
		});

	}

	private void checkFwUpdate() {
		mCheckingForUpdates = true;
		// Fetches the same file from two hosts in parallel on the IO scheduler. zip waits for both
		// bodies, and the combiner keeps ver1 only when its parsed value is strictly higher, so a
		// tie picks ver2. The subscription joins mDisposable, which BaseActivity clears in
		// onDestroy; if either fetch throws, the error handler only logs it.
		mDisposable.add(Observable.zip(Observable.just("http://www.vendor.example/assets/download/firmware/m/m4/firmware_m4.txt").observeOn(Schedulers.io()).map(AppClient::run_get),
				Observable.just("http://dl.vendor.example/assets/download/firmware/m/m4/firmware_m4.txt").observeOn(Schedulers.io()).map(AppClient::run_get), (s1, s2) -> {
					JLog.i("s: " + s1);
					JLog.i("s2: " + s2);
					String ver1 = s1;
					String ver2 = s2;
					if (mCheckingForUpdates) {
						String newVer = DataController.valueOfFw(DataController.getVersion(ver1)) > DataController.valueOfFw(DataController.getVersion(ver2))
								? ver1 : ver2;
						return newVer;
					}
					return "";
				}).subscribe(str -> {
					mCheckingForUpdates = false;
					if (StringUtils.isNotEmpty(str)) {
						judgeVersion(str);
					}
				}, e -> {
					JLog.e(e.getMessage());
				}));
	}

	/**
	 * Reads the response as key=value lines, split at the first '=': fw_version=1.2=b gives key
	 * fw_version and value 1.2=b. Lines without '=' and other keys are skipped, and a later repeat
	 * of a key overwrites the earlier value in DataController.
	 */
	private void judgeVersion(String respond) {
		String key;
		String value;
		int spos;
		Scanner scn = new Scanner(respond);

		while (scn.hasNextLine()) {
			String line = scn.nextLine();
			spos = line.indexOf('=');
			if (spos < 0)
				continue;
			key = line.substring(0, spos);
			value = line.substring(spos + 1);
			if (key.equals("fw_version")) {
				DataController.mLatestFwVer = value;
			} else if (key.equals("url")) {
				DataController.mLatestFwUrl = value;
			}
		}
		scn.close();
	}
}
