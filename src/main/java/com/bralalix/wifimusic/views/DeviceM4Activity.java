/*
 * Shows the speaker saved in preferences and routes the user to the setup screens. `initView`
 * reads the saved network type, device type and names, then either fills in the name, network or
 * password lines or hides them and shows the "not device" view. `BindListener` wires the image and
 * rescan views to other activities, and the three dual buttons to `DualSetupActivity` with a mode
 * written into the static `DualSetupAdapter.dualAdapter`. A discovery path also exists:
 * `scanDevices` starts a `DISCO` thread, and `disco_callback` polls it on the main looper until it
 * ends. Then `handler` closes the progress dialog and restarts the flow at `Dev0Activity`.
 */
package com.bralalix.wifimusic.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.adapter.DualSetupAdapter;
import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.Final;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;

import java.util.ArrayList;

import org.cybergarage.upnp.Device;

public class DeviceM4Activity extends BaseActivity {

	private TextView rescan;// 旋转扫描

	private TextView dual_room;// 多房
	private TextView dual_pair;// 对应
	private TextView dual_update;// 更新

	private ImageView device_img;// 图片

	private TextView device_m4_notdevice;

	private TextView device_textName;// 名称

	private TextView device_textPwd;// 密码

	/**
	 * Built up by `setData` as friendly names joined with "/" and never reset, so a second call
	 * appends to the first result.
	 */
	String devString = "";
	public static String GGMM_M4 = "";

	private Context mContext = null;
	/**
	 * Bound to the main looper so the dialog and activity calls run on the UI thread. Any message
	 * triggers the same steps: dismiss the dialog `scanDevices` created, mark the main device,
	 * call `exit()`, then start `Dev0Activity` with `CLEAR_TOP`.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
        	dialog.dismiss();
        	AppStatus.getInstance().setMainDev(true);
            ExitApplication.getInstanse().exit();
            Intent intent = new Intent(DeviceM4Activity.this, Dev0Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    };
    
    ProgressDialog dialog = null;
    
    private void scanDevices(){
    	DataController.init();
    	// Without Wi-Fi the device list is not cleared, no dialog is shown and no discovery
    	// starts.
    	if(NetworkHelper.isWiFiConnected(getApplicationContext()))
        {
    		DataController.deviceRemoveAll();
        	dialog = ProgressDialog.show(this, null, getString(R.string.music_all_scan_loadding), true, true);
        	// Made non-cancelable so the dialog only closes when `handler` receives the
        	// end-of-discovery message.
        	dialog.setCancelable(false);
            disco = new DISCO(disco_callback);
            disco.init("GGMM", handler);
            disco.start();
        }
    }
    
    private DISCO disco;

    /**
     * Polls the discovery thread every 10 ms on `handler`. Once it is `TERMINATED`, `join` returns
     * at once and message 0 ends the scan; otherwise the runnable reposts itself.
     */
    private Runnable disco_callback = new Runnable() {
        @Override
        public void run() {
            if(disco.getState() == Thread.State.TERMINATED){
                disco.interrupt(); 
                try {
					disco.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Both branches send the same message, so the screen moves on whether or not a
				// device list exists.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_m4);
		
		// The application context is kept for the DLNA service lookup in `setData`.
		mContext = this.getApplicationContext();
		initView();
	}

	private void setData() {
		UMusicDlnaService.getInstance(null);
		UIHelper.mDevDatas = UMusicDlnaService.getInstance(mContext)
				.getDevicesList();

		removeDuplicate(UIHelper.mDevDatas);

		// Sized one past the list, so the last slot stays null; only indices 0 to size-1 are
		// filled.
		String[] tmps = new String[UIHelper.mDevDatas.size() + 1];

		for (int i = 0; i < UIHelper.mDevDatas.size(); i++) {
			tmps[i] = UIHelper.mDevDatas.get(i).getFriendlyName();

			devString = devString + tmps[i] + "/";
		}
		// Drops the trailing separator: names "A" and "B" build "A/B/", which becomes "A/B".
		devString = devString.substring(0, devString.lastIndexOf("/"));
	}

	/**
	 * Removes, in place, devices whose friendly name repeats an earlier one, keeping the first
	 * occurrence. The inner loop runs downward, so `remove(j)` never shifts an index still to be
	 * checked. Example: [A,B,A,C,B] becomes [A,B,C,B] at i=0, then [A,B,C] at i=1.
	 */
	private void removeDuplicate(ArrayList<Device> devices) {
		for (int i = 0; i < devices.size() - 1; i++) {
			for (int j = devices.size() - 1; j > i; j--) {
				if (devices.get(j).getFriendlyName().equals(devices.get(i).getFriendlyName())) {
					devices.remove(j);
				}
			}
		}
	}

	private void initView() {

		rescan = (TextView) findViewById(R.id.rescan);

		dual_room = (TextView) findViewById(R.id.dual_room);
		dual_pair = (TextView) findViewById(R.id.dual_pair);
		dual_update = (TextView) findViewById(R.id.dual_update);

		device_img = (ImageView) findViewById(R.id.device_img);
		device_m4_notdevice = (TextView) findViewById(R.id.device_m4_notdevice);

		device_textName = (TextView) findViewById(R.id.device_textName);
		device_textPwd = (TextView) findViewById(R.id.device_textPwd);
		
		// Missing keys default to network type 0, which falls into the final branch, and device
		// type 4, which keeps the layout's default image.
		int SAVE_NETWORK_TYPE = SPUtils.getInt("SAVE_NETWORK_TYPE", 0);
		int SAVE_DVICE_TYPE = SPUtils.getInt("SAVE_DVICE_TYPE", 4);

		if (SAVE_DVICE_TYPE == 3) {
			device_img.setImageResource(R.drawable.icon_device_m3);
		} 
		
		String SAVE_AREA_WIFI_DEVICENAME = SPUtils.getString("SAVE_AREA_WIFI_DEVICENAME","");
		device_textName.setText(getText(R.string.device_textName) + " "+ SAVE_AREA_WIFI_DEVICENAME);

		// Type 1 shows the saved network name. Type 2 shows the password stored under "GGMM_M4".
		// The Bluetooth constant hides the password line and picks the Bluetooth name text by
		// device type. Any other value hides the details.
		if (SAVE_NETWORK_TYPE == 1) {
			String Save_NETWORK_NAME = SPUtils.getString(
					"Save_NETWORK_NAME", "");
			device_textPwd.setText(getText(R.string.device_textwifi) + " " + Save_NETWORK_NAME);
			device_textName.setText(getText(R.string.device_textName) + " " + SAVE_AREA_WIFI_DEVICENAME);
		} else if (SAVE_NETWORK_TYPE == 2) {
			String set_wifi_pass = SPUtils.getString(
					"GGMM_M4", "");
			// Compares against the literal text "null", not a null reference; that stored text
			// shows the "no password" string instead.
			if(set_wifi_pass.equals("null")){
				device_textPwd.setText(getText(R.string.device_textPwd) + " " + getText(R.string.device_nopass).toString());
			}else{
				device_textPwd.setText(getText(R.string.device_textPwd) + " " + set_wifi_pass);
			}
		} else if (SAVE_NETWORK_TYPE == Final.DEVICENAME_BLUETOOTH_CONNECT) {
			
			if(SAVE_DVICE_TYPE == 3){
				device_textPwd.setVisibility(View.GONE);
				device_textName.setText(R.string.device_textName_bluetooth_m3);
			}else{
				device_textPwd.setVisibility(View.GONE);
				device_textName.setText(R.string.device_textName_bluetooth);
			}
			
		} else {
			device_textPwd.setVisibility(View.GONE);
			device_textName.setVisibility(View.GONE);
			device_img.setVisibility(View.GONE);
			device_m4_notdevice.setVisibility(View.VISIBLE);
		}
		BindListener();
	}

	private void BindListener() {
		device_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(DeviceM4Activity.this,
						AddDeviceActivity.class);
				startActivity(intent);
			}
		});

		rescan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(DeviceM4Activity.this,
						Devdialog.class);
				startActivity(intent);
			}
		});

		// Each dual button writes its mode (1, 2 or 3) into the static `dualAdapter` before
		// launching `DualSetupActivity`. That activity reads the mode in `initView`, so it must be
		// set first. Without network only a toast appears.
		dual_room.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIHelper.isNetworkAvailable(DeviceM4Activity.this)) {
					DualSetupAdapter.dualAdapter=1;
					Intent intent = new Intent(DeviceM4Activity.this,
							DualSetupActivity.class);
					startActivity(intent);
				} else {
					UIHelper.showCenterToast(DeviceM4Activity.this, ""+ getText(R.string.app_isnetwork));
				}

			}
		});

		dual_pair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIHelper.isNetworkAvailable(DeviceM4Activity.this)) {
					DualSetupAdapter.dualAdapter=2;
					Intent intent = new Intent(DeviceM4Activity.this,
							DualSetupActivity.class);
					startActivity(intent);
				} else {
					UIHelper.showCenterToast(DeviceM4Activity.this, ""+ getText(R.string.app_isnetwork));
				}

			}
		});

		dual_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIHelper.isNetworkAvailable(DeviceM4Activity.this)) {
					DualSetupAdapter.dualAdapter=3;
					Intent intent = new Intent(DeviceM4Activity.this,
							DualSetupActivity.class);
					startActivity(intent);
				} else {
					UIHelper.showCenterToast(DeviceM4Activity.this, ""+ getText(R.string.app_isnetwork));
				}

			}
		});
	}

}
