/*
 * Shows the saved speaker's model picture, name and network or password line, and offers buttons
 * that open or download companion player apps, open room, pair and upgrade setup screens, and
 * rescan for devices. initView reads the saved device type and network type and picks the texts
 * and which views are visible. initData then records where each known app sits in the
 * installed-app list, and the click handlers bound in BindListener read those indices later. A
 * rescan starts a DISCO thread, and disco_callback polls it every 10 ms on the main-thread
 * handler. Once the thread has ended, the handler dismisses the progress dialog, calls
 * setMainDev(true) and ExitApplication's exit, then opens Dev0Activity.
 */
package com.bralalix.wifimusic.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bralalix.wifimusic.adapter.DualSetupAdapter;
import com.bralalix.wifimusic.dao.impl.SQLiteMusic;
import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.entity.AppInfo;
import com.bralalix.wifimusic.entity.Result;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.Final;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;

import java.io.File;
import java.util.ArrayList;

/*
 * 设备管理
 */
public class DeviceActivity extends BaseActivity {

	private ImageView device_img;
	private TextView device_textName;
	private TextView device_textPwd;

	private TextView dual_room;// 分房
	private TextView dual_pair;// 配对
	private TextView dual_update;// 升级
	private TextView rescan;// 重新扫描设备
	
	private ImageView shareon;
	private LinearLayout l_shareon;
	private ImageView qqmusic;
	private ImageView bubbleupnp;
	private LinearLayout l_bubbleupnp;
	private ImageView upnpimedia;
	private LinearLayout l_upnpimedia;
	private TextView device_m_help;
	private LinearLayout device_linea_buttoms;
	
	/**
	 * Installed apps as returned by UIHelper.getApplicationPackage; the four index fields below
	 * point into this list, and -1 means the app was not found.
	 */
	private ArrayList<AppInfo> arrayList;
	private int qqnum = -1;
	private int sharenum = -1;
	private int bubblenum = -1;
	private int imedianum = -1;
	
	SQLiteMusic bMusic;
	
	/**
	 * Runs on the main looper, so dismissing the dialog and starting the activity happen on the UI
	 * thread; disco_callback also uses it to schedule its polls, and it is passed to DISCO.init.
	 * Every message gets the same handling, whatever its what value.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// dialog is assigned only in scanDevices(), so this expects messages to arrive only after
			// a scan has started.
			dialog.dismiss();
			AppStatus.getInstance().setMainDev(true);
			ExitApplication.getInstanse().exit();
			
			Intent intent = new Intent(DeviceActivity.this, Dev0Activity.class);
			// With CLEAR_TOP, if Dev0Activity is already in the task, the activities above it are
			// closed rather than a second copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DeviceActivity.this.startActivity(intent);	
			
		}
	};;
	
	ProgressDialog dialog = null;
	/**
	 * Polls the discovery thread: while it has not reached TERMINATED the runnable reposts itself
	 * on the handler after 10 ms; once it has ended it sends message 0 to the handler.
	 */
	private Runnable disco_callback = new Runnable() {
		public void run() {
			if (disco.getState() == Thread.State.TERMINATED) {
				System.out.println("disco_callback done");
				disco.interrupt();
				try {
					// The thread has already terminated, so join returns at once here instead of
					// blocking the UI thread.
					disco.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Both branches send the same message, so the handler's steps run whether or not
				// DataController holds a device list.
				if (DataController.mListOfDevice != null) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(0);
				}
			} else {
				System.out.println("disco_callback...");
				handler.postDelayed(this, 10);
			}
		}
	};

	/**
	 * Calls DataController.init, then does the rest only when Wi-Fi is connected: it clears the
	 * known devices, shows the progress dialog and starts a fresh DISCO thread. Without Wi-Fi
	 * nothing visible happens and dialog keeps its earlier value.
	 */
	private void scanDevices() {
		DataController.init();
		if (NetworkHelper.isWiFiConnected(getApplicationContext())) {

			DataController.deviceRemoveAll();
			dialog = ProgressDialog.show(DeviceActivity.this, null, getString(R.string.music_all_scan_loadding), true, true);
			// The dialog is made non-cancelable right after it is shown, so it closes only when
			// the handler dismisses it after discovery ends.
			dialog.setCancelable(false);

			// A new thread object replaces any earlier one each time; disco_callback always
			// inspects the latest one.
			disco = new DISCO(this.disco_callback);
			disco.init("GGMM", this.handler);
			disco.start();
		}
	}
	/**
	 * Null until the first scan, and read only by disco_callback, which is posted only after this
	 * field is set.
	 */
	private DISCO disco;

	/**
	 * May be null when nothing was saved; initView then falls back to the no-device name text and
	 * the no-password text.
	 */
	Result result;
/*
 * 初始化
 */	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device);
		bMusic = new SQLiteMusic(this);
		// Must be loaded before initView, which reads it for the device name and key.
		result = (Result) SPUtils.getObject("RESULT_ENTITY");
		initView();

	}

/*
 * 控件初始化	
 */
	private void initView() {

		int network_type = 0;
		int dev_type = 2;

		// Defaults are 0 for the network type and 2 for the device type. Example: with nothing
		// saved, the model image is set for type 2 and the name comes from result, but the final
		// else below hides the password line and image and shows the not-device text.
		network_type = SPUtils.getInt("SAVE_NETWORK_TYPE", 0);
		dev_type = SPUtils.getInt("SAVE_DVICE_TYPE", 2);

		rescan = (TextView) findViewById(R.id.rescan);
		dual_room = (TextView) findViewById(R.id.dual_room);
		dual_pair = (TextView) findViewById(R.id.dual_pair);
		dual_update = (TextView) findViewById(R.id.dual_update);
		device_img = (ImageView) findViewById(R.id.device_img);
		device_textName = (TextView) findViewById(R.id.device_textName);
		device_textPwd = (TextView) findViewById(R.id.device_textPwd);
		if (dev_type == 4 || dev_type == 3) {
			String settings_wifi_name = SPUtils.getString("SAVE_AREA_WIFI_DEVICENAME");
			device_textName.setText(getText(R.string.device_textName) + settings_wifi_name);
		} else {
			
			device_textName.setText(result != null ? getText(R.string.device_textName) + result.getDevicename() : getText(R.string.device_textName_null) + "");
			
		}

		device_m_help = (TextView) findViewById(R.id.device_m_help);
		device_m_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		device_linea_buttoms = (LinearLayout) findViewById(R.id.device_linea_buttoms);
		// The button row starts hidden, is shown only for device types 3 and 4, and is hidden
		// again in the Bluetooth branch.
		device_linea_buttoms.setVisibility(View.GONE);
		
		// 设置型号
		if (dev_type == 1) {
			device_img.setImageResource(R.drawable.icon_device_yx);
		} else if (dev_type == 2) {
			device_img.setImageResource(R.drawable.icon_device_hz);
		} else if (dev_type == 3) {
			device_linea_buttoms.setVisibility(View.VISIBLE);
			device_img.setImageResource(R.drawable.icon_device_m3);
		} else if (dev_type == 4) {
			device_linea_buttoms.setVisibility(View.VISIBLE);
			device_img.setImageResource(R.drawable.icon_device_m4);
		}
		// 设置网络类型
		if (network_type == 1) {
			String settings_wifi_name = SPUtils.getString("Save_NETWORK_NAME");
			String settings_wifi_name1 = SPUtils.getString("SAVE_AREA_WIFI_DEVICENAME");
			device_textPwd.setText(getText(R.string.device_textwifi) + settings_wifi_name);
			device_textName.setText(getText(R.string.device_textName) + settings_wifi_name1);

		} else if (network_type == 2) {

			if (dev_type == 4 || dev_type == 3) {

				String set_wifi_pass = SPUtils.getString("GGMM_M4");
				// A stored value equal to the literal text "null" is shown as the no-password
				// text.
				device_textPwd.setText(getText(R.string.device_textPwd) + ((set_wifi_pass.equals("null")) ? getText(R.string.device_nopass).toString() : set_wifi_pass));
			} else {

				// An empty key or a missing result both show the no-password text.
				device_textPwd.setText(getText(R.string.device_textPwd) + ((result != null && !result.getKey().equals("")) ? result.getKey() : getText(R.string.device_nopass).toString()));
			}
		} else if(network_type == Final.DEVICENAME_BLUETOOTH_CONNECT){
			device_textPwd.setVisibility(View.GONE);
			device_linea_buttoms.setVisibility(View.GONE);
			device_textName.setText(R.string.device_textName_bluetooth);
			
		} else {
			device_textPwd.setVisibility(View.GONE);
			device_textName.setText(R.string.device_notdevice);
			device_img.setVisibility(View.GONE);
		}
		
		 // Also called from onResume, so on first start the lookup runs twice.
		 initData();
		
		findViewById(R.id.allshare).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/*");
				// From Android 7 a file:// link may not leave the app; the FileProvider hands out a content:// one.
				intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DeviceActivity.this, getPackageName() + ".fileprovider",
						new File(Environment.getExternalStorageDirectory().toString() + "/512.png")));
				intent.putExtra(Intent.EXTRA_SUBJECT, "" + getText(R.string.app_name));
				intent.putExtra(Intent.EXTRA_TEXT, "WIFI MUSIC APP DOWNLOAD! \n http://url.vendor.example/app/android/WifiMusic.apk");
				// The read-grant flag lets the receiving app open the content URI from the
				// FileProvider.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_TITLE, "Title");
				startActivity(Intent.createChooser(intent, getTitle()));

			}
		});


		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only logs whether audio is playing; nothing else uses the value.
		System.out.println("===========" + mgr.isMusicActive());

	}

	/**
	 * Rebuilds the app list on each return, so an app installed while away is opened directly
	 * instead of downloaded.
	 */
	protected void onResume() {
		initData();
		super.onResume();
	}
	
	/**
	 * Looks the views up again and rebinds all listeners each call; each setOnClickListener
	 * replaces the handler set on the previous call.
	 */
	private void initData(){
		shareon = (ImageView) findViewById(R.id.shareon);
		qqmusic = (ImageView) findViewById(R.id.qqmusic);
		bubbleupnp = (ImageView) findViewById(R.id.bubbleupnp);
		upnpimedia = (ImageView) findViewById(R.id.upnpimedia);
		qqmusic.setBackgroundResource(R.color.bg_translate);
		
		l_shareon = (LinearLayout) findViewById(R.id.l_shareon);
		l_bubbleupnp = (LinearLayout) findViewById(R.id.l_bubbleupnp);
		l_upnpimedia = (LinearLayout) findViewById(R.id.l_upnpimedia);
		
		BindListener();		
		arrayList = UIHelper.getApplicationPackage(DeviceActivity.this);
		// The list is read again on each resume: an app removed meanwhile is -1 again.
		sharenum = qqnum = bubblenum = imedianum = -1;
		// The else-if chain gives each list entry at most one match; if a package appeared twice,
		// the later index would win.
		if (arrayList.size() > 0) {
			for (int i = 0; i < arrayList.size(); i++) {
				if (arrayList.get(i).getPackageName().equals("co.kr.spika.app.funkiaudio")) {
					shareon.setImageDrawable(arrayList.get(i).getAppIcon());
					sharenum = i;
				} else if (arrayList.get(i).getPackageName().equals("com.tencent.qqmusic")) {
					qqmusic.setImageDrawable(arrayList.get(i).getAppIcon());
					qqnum = i;
				} else if (arrayList.get(i).getPackageName().equals("com.bianor.amspersonal")) {
					upnpimedia.setImageDrawable(arrayList.get(i).getAppIcon());
					imedianum = i;
				} else if (arrayList.get(i).getPackageName().equals("com.bubblesoft.android.bubbleupnp")) {
					bubbleupnp.setImageDrawable(arrayList.get(i).getAppIcon());
					bubblenum = i;
				}
			}
		}

	}
	
	private void BindListener() {

		// shareon
		l_shareon.setOnClickListener(new OnClickListener() {
			// Each app button checks the network first, then opens the installed app by its
			// recorded index, or opens a download or store link when the index is -1.
			public void onClick(View view) {
				boolean state = UIHelper.isNetworkAvailable(DeviceActivity.this);
				if (!state) {
					UIHelper.showCenterToast(DeviceActivity.this,getText(R.string.app_isnetwork).toString());
					return;
				}
				if (sharenum != -1) {
					// The index and arrayList come from the same initData call, so the index stays
					// within this list.
					UIHelper.openApp(arrayList.get(sharenum).getPackageName(), DeviceActivity.this);
					return;
				} else {
					Uri uri = Uri.parse("http://url.vendor.example/app/android/ShareOnAudio.apk");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});

		// qq
		qqmusic.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				boolean state = UIHelper.isNetworkAvailable(DeviceActivity.this);
				if (!state) {
					UIHelper.showCenterToast(DeviceActivity.this,getText(R.string.app_isnetwork).toString());
					return;
				}

				if (qqnum != -1) {
					UIHelper.openApp(arrayList.get(qqnum).getPackageName(), DeviceActivity.this);
					return;
				} else {
					// Opens a store search; startActivity throws ActivityNotFoundException if no
					// installed app handles the market scheme.
					Uri uri = Uri.parse("market://search?q=qq音乐");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});

		// L_upnpimedia
		l_upnpimedia.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				boolean state = UIHelper.isNetworkAvailable(DeviceActivity.this);
				if (!state) {
					UIHelper.showCenterToast(DeviceActivity.this,getText(R.string.app_isnetwork).toString());
					return;
				}
				if (imedianum != -1) {
					UIHelper.openApp(arrayList.get(imedianum).getPackageName(), DeviceActivity.this);
					return;
				} else {
					Uri uri = Uri.parse("http://url.vendor.example/app/android/com.bianor.amspersonal.apk");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});

		// l_bubbleupnp
		l_bubbleupnp.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				boolean state = UIHelper.isNetworkAvailable(DeviceActivity.this);
				if (!state) {
					UIHelper.showCenterToast(DeviceActivity.this,getText(R.string.app_isnetwork).toString());
					return;
				}
				if (bubblenum != -1) {
					UIHelper.openApp(arrayList.get(bubblenum).getPackageName(), DeviceActivity.this);
					return;
				} else {
					
					Uri uri = Uri.parse("http://url.vendor.example/app/android/BubbleUPnP_1.8.6.apk");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}
		});

		// rescan
		rescan.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The positive button only closes the dialog; the negative button starts the
				// rescan through scanDevices().
				new AlertDialog.Builder(DeviceActivity.this)
						.setTitle(""+ getText(R.string.device_title_rescan))
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(getText(R.string.app_exit_negative).toString(), null)
						.setNegativeButton(getText(R.string.app_exit_positive).toString(),
								new DialogInterface.OnClickListener() {
									public void onClick(	DialogInterface dialog, int whichButton) {
										scanDevices();
									}
								}).show();
			}
		});

		// 分房
		dual_room.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				boolean state = UIHelper.isNetworkAvailable(DeviceActivity.this);
				if (!state) {
					UIHelper.showCenterToast(DeviceActivity.this, ""+getText(R.string.app_isnetwork));
					return;
				}
				// Shared static mode value, set before DualSetupActivity starts: 1 for room split
				// here, 2 for pairing and 3 for upgrade below.
				DualSetupAdapter.dualAdapter = 1;
				Intent intent = new Intent(DeviceActivity.this,
						DualSetupActivity.class);
				startActivity(intent);

			}
		});
		// 配对
		dual_pair.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				boolean state = UIHelper.isNetworkAvailable(DeviceActivity.this);
				if (!state) {
					UIHelper.showCenterToast(DeviceActivity.this, ""+getText(R.string.app_isnetwork));
					return;
				}
				// Same screen as the room button, started with mode 2.
				DualSetupAdapter.dualAdapter = 2;
				Intent intent = new Intent(DeviceActivity.this,
						DualSetupActivity.class);
				startActivity(intent);

			}
		});
		// 升级
		dual_update.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				boolean state = UIHelper.isNetworkAvailable(DeviceActivity.this);
				if (!state) {
					UIHelper.showCenterToast(DeviceActivity.this, ""+getText(R.string.app_isnetwork));
					return;
				}
				// Same screen again, started with mode 3.
				DualSetupAdapter.dualAdapter = 3;
				Intent intent = new Intent(DeviceActivity.this,
						DualSetupActivity.class);
				startActivity(intent);

			}
		});
		// device_m_help
		device_m_help.setOnClickListener(new OnClickListener() {
			// Unlike the other link buttons, the help link opens without a network check.
			public void onClick(View view) {

				Uri uri = Uri
						.parse("http://www.vendor.example/cn/services/help/");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});

	}
}
