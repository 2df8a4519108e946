/*
 * Final setup screen. Its texts depend on the net_type extra and the device type. Its next button
 * either restarts the flow at Dev2Activity or saves the chosen device and network type to
 * preferences and opens MusicPlayActivity. onCreate starts the DLNA service before building the
 * view. initView may rewrite net_type to 3 to put the button into rescan mode, so the click
 * handler relies on initView having run first.
 */
package com.bralalix.wifimusic.views;

import static com.bralalix.wifimusic.views.Dev0Activity.D_viewFlipper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Dev912Activity extends BaseActivity {
	private TextView dev912_back;
	private TextView dev912_next;
	private TextView dev912_title;
	private TextView dev912_text1;
	private TextView dev912_text2;
	private Dev912Activity activity;
	/**
	 * Taken from the launching intent (default 0) and possibly changed to 3 in initView. Its final
	 * value is what gets saved as the network type.
	 */
	private int net_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev912);
		ExitApplication.getInstanse().addActivity(this);
		activity = this;
		// start service
		UMusicDlnaService.getInstance(activity).startService();
		initView();
	}

	private void initView() {
		net_type = getIntent().getIntExtra("net_type", 0);
		dev912_back = (TextView) findViewById(R.id.dev912_back);
		dev912_next = (TextView) findViewById(R.id.dev912_next);
		dev912_title = (TextView) findViewById(R.id.dev912_title);
		dev912_text1 = (TextView) findViewById(R.id.dev912_text1);
		dev912_text2 = (TextView) findViewById(R.id.dev912_text2);
		if (net_type == 1) {
			dev912_text1.setText(R.string.dev912_text1_2);
			// With net_type 1, only an l_type extra of 1 keeps the success texts. Any other l_type
			// switches the page to rescan mode.
			if (getIntent().getIntExtra("l_type", 0) == 1) {
				dev912_title.setText(R.string.dev912_title_2);
				dev912_text2.setVisibility(View.GONE);
			} else {
				dev912_next.setText(R.string.device_rescan);
				net_type = 3;
				dev912_title.setText(R.string.dev912_title_2s);
				dev912_text2.setText(R.string.dev912_text2_2);
				dev912_text1.setText(R.string.dev912_text1_2ss);
			}
		} else {
			dev912_title.setText(getText(R.string.dev912_title_1));
			int devType = AppStatus.getInstance().getDevType();
			// Device types outside 1 to 4 leave dev912_text1 with the layout's own text.
			if (devType == 2) {
				dev912_text1.setText(R.string.dev912_text1_1);
			} else if (devType == 1) {
				dev912_text1.setText(R.string.dev912_text1_1s);
			} else if (devType == 3) {
				dev912_text1.setText(R.string.dev912_text1_1_m3);
			}else if (devType == 4) {
				dev912_text1.setText(R.string.dev912_text1_1_m4);
			}
			dev912_text2.setVisibility(View.GONE);
		}

		BindListener();

	}

	private void BindListener() {
		dev912_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.d_right_in, R.anim.d_right_out);
			}
		});
		dev912_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Set to 3 only by initView's rescan branch.
				if (net_type == 3) {
					// Back to the first page, which asks to join the speaker's Wi-Fi again.
					startActivity(new Intent(Dev912Activity.this, Dev2Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

				} else {
					String yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd",
							Locale.getDefault()).format(new Date());
					int devType = AppStatus.getInstance().getDevType();
					// Types 1 and 2 save under keys ending in "1", and types 3 and 4 under keys
					// without it, so the two groups never overwrite each other. Type 1 also stores
					// today's date as yyyy-MM-dd, for example "2024-03-05".
					if (devType == 2) {
						SPUtils.putInt("SAVE_DVICE_TYPE1", 2);
						SPUtils.putInt("SAVE_NETWORK_TYPE1", net_type);
					} else if (devType == 1) {
						SPUtils.putInt("SAVE_DVICE_TYPE1", 1);
						SPUtils.putInt("SAVE_NETWORK_TYPE1", net_type);
						SPUtils.putString("SAVE_DVICE_TYPE_TIME", yyyy_MM_dd);
					}else if (devType == 3) {
						Device mDevice = DataController.mDevice;
						SPUtils.putInt("SAVE_DVICE_TYPE", 3);
						SPUtils.putInt("SAVE_NETWORK_TYPE", net_type);
						// String concatenation stores a null psk_value as the text "null".
						// psk_value is set only on Dev911Activity's eight-or-more-character path.
						SPUtils.putString("GGMM_M4",mDevice.psk_value+"");
						SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME",mDevice.name);
					}else if (devType == 4) {
						Device mDevice = DataController.mDevice;
						SPUtils.putInt("SAVE_DVICE_TYPE", 4);
						SPUtils.putInt("SAVE_NETWORK_TYPE", net_type);
						SPUtils.putString("GGMM_M4",mDevice.psk_value+"");
						SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME",mDevice.name);
					}

					// Runs before MusicPlayActivity is started, so the new activity is launched
					// from this page after the exit call.
					ExitApplication.getInstanse().exit();

					// The first completion sets the flag and opens the player. Later completions
					// also finish MainActivity.installActivity first, when it is open. Both paths start
					// MusicPlayActivity.
					boolean isSetOK = SPUtils.getBoolean("SAVE_IS_SET_OK",
							false);
					if (isSetOK) {
						if (MainActivity.installActivity != null)
							MainActivity.installActivity.finish();
						Intent intent = new Intent(Dev912Activity.this,
								MusicPlayActivity.class);
						startActivity(intent);
						return;
					} else {
						SPUtils.putBoolean("SAVE_IS_SET_OK", true);
					}

					Intent intent = new Intent(Dev912Activity.this,
							MusicPlayActivity.class);
					startActivity(intent);

				}
			}
		});
	}

	/**
	 * Sets a left slide for moving forward; animationback sets the right slide for going back, and
	 * clearanim removes both so later flipper changes are not animated.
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
