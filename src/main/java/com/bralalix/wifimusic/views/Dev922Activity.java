/*
 * Collects the password for the network chosen in Dev921Activity, builds the form string the
 * device expects, and hands it to DialogCheck as the parment extra with request code 922. onCreate
 * runs initView, which runs BindListener; for device types 3 and 4 the target comes from
 * DataController by the APID index, otherwise from the Wifi object in the intent. Open networks
 * skip the password field and launch DialogCheck at once. When DialogCheck returns result code
 * 922, onActivityResult saves the network and device names and moves on to Dev923Activity.
 */
package com.bralalix.wifimusic.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.dialog.DialogCheck;
import com.bralalix.wifimusic.dual.AP;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.entity.Result;
import com.bralalix.wifimusic.entity.Wifi;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Dev922Activity extends BaseActivity {
	private EditText dev922_edit_pwd, dev922_edit_ssid;
	private TextView dev922_edit_text_ssid, dev922_edit_pwd_in;
	private LinearLayout dev922_line_edit_ssid, dev922_linea_two;
	Result result;
	/**
	 * Set to 1 by Dev921Activity for a network with security 0; otherwise it reads as the default
	 * 0.
	 */
	int others;
	Wifi wifi;
	AP ap;
	Device mDevice;
	/**
	 * Form body handed to DialogCheck; rebuilt on every press of the password button.
	 */
	String parment;
	int devType;// 设备类型
	String devicename = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev922);
		ExitApplication.getInstanse().addActivity(this);
		devType = AppStatus.getInstance().getDevType();
		result = (Result) SPUtils.getObject("RESULT_ENTITY");
		initView();

	}


	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		// 结果码为 922 时表示配置已提交，进入下一步
		if(resultCode == 922){
			// Formatted as year-month-day; only the branch for types other than 3 and 4 stores it.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			String laststring = format.format(date);

			// Types 3 and 4 save under keys without the 1 suffix and take the name from the
			// Device; other types use the suffixed keys and the name from the stored Result.
			if (devType == 4 || devType == 3) {
				SPUtils.putString("SAVE_AREA_WIFI", ap.ssid);
				SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME", devicename);

			} else {
				SPUtils.putString("SAVE_AREA_WIFI1", wifi.getSsid());
				SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME1", result.getDevicename());
				SPUtils.putString("SAVE_DVICE_TYPE_TIME", laststring);
			}
			Intent mintent = new Intent(this, Dev923Activity.class);
			mintent.putExtra("net_type", 1);
			mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mintent);
			overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
		}
		// Only the result code is checked, not the request code, and super is called for every
		// result.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void initView() {
		dev922_edit_pwd = (EditText) findViewById(R.id.dev922_edit_pwd);
		dev922_edit_pwd_in = (TextView) findViewById(R.id.dev922_edit_pwd_in);
		dev922_edit_ssid = (EditText) findViewById(R.id.dev922_edit_ssid);
		dev922_edit_text_ssid = (TextView) findViewById(R.id.dev922_edit_text_ssid);
		dev922_line_edit_ssid = (LinearLayout) findViewById(R.id.dev922_line_edit_ssid);
		dev922_linea_two = (LinearLayout) findViewById(R.id.dev922_linea_two);
		BindListener();


	}

	private void BindListener() {


		if (devType == 4 || devType == 3) {
			// APID is the list position Dev921Activity passed; a missing extra falls back to the
			// first AP.
			ap = DataController.getAp(getIntent().getIntExtra("APID", 0));
			mDevice = DataController.mDevice;
			devicename  = mDevice.name;
			// An unencrypted AP needs no key, so the form with encrypt=0 is sent immediately
			// without waiting for the password field.
			if (ap.encrypt.equals("no")) {
				parment = String.format("dhcp=1&wlan_mode=1&ssid=%s&encrypt=0&apply=Apply", M4DeviceActivity.formEncode(ap.ssid));
				JLog.i("55555555=" + parment + "  " + mDevice.ip +" "+mDevice.name);
				Intent intent = new Intent(this, DialogCheck.class);
				intent.putExtra("parment", parment);
				startActivityForResult(intent, 922);
			}
		} else {
			others = getIntent().getIntExtra("others", 0);
			JLog.i("others:" + others);
			wifi = (Wifi) getIntent().getSerializableExtra("wifi");
			// others is 1 only for security 0, so the second layout is shown and an empty password
			// is sent right away.
			if (others == 1) {
				dev922_linea_two.setVisibility(View.VISIBLE);
				parment = "password=";
				Intent intent = new Intent(this, DialogCheck.class);
				intent.putExtra("parment", parment);
				startActivityForResult(intent, 922);
			}
		}
		dev922_edit_pwd_in.setOnClickListener(new View.OnClickListener() {
			private String hexPassword = "";
			@Override
			public void onClick(View v) {
				// 获取密码输入框内容
				String password = dev922_edit_pwd.getText().toString().trim();
				// 存储 %XX 十六进制形式的密码编码
				hexPassword = "";
				if (!("").equals(password)) {
					// 密码十六进制编码转换
					for (byte b : password.getBytes(StandardCharsets.UTF_8)) {
						// Each UTF-8 byte becomes % plus two hex digits, so "abc12345" becomes
						// %61%62%63%31%32%33%34%35.
						String psw = "%"
								+ String.format("%02x", b & 0xff);
						hexPassword += psw;
					}
				}

				// Length counts characters after trimming: a 1 to 7 character password shows the
				// hint and sends nothing, while an empty one passes and goes out with an empty
				// key.
				if (password.length() < 8 && !("").equals(password)) {
					UIHelper.showCenterToast(Dev922Activity.this, Dev922Activity.this
							.getText(R.string.dev922_edit_hints).toString());
					return;
				}
				if (devType == 4 || devType == 3) {
					// The encrypt value picks the form: WEP gives 1 with wepkey_value, anything
					// containing WPA2 gives 4, and the rest give 2; the cipher suite is 2 when the
					// cipher names aes and 1 otherwise, so a WPA2 AP listing only tkip sends
					// wpa2ciphersuite=1.
					if (ap.encrypt.equals("WEP")) {
						parment = String
								.format("dhcp=1&wlan_mode=1&ssid=%s&encrypt=1&auth_type=0&wepkey_value=%s&apply=Apply",
										M4DeviceActivity.formEncode(ap.ssid), hexPassword);
					} else if (ap.encrypt.contains("WPA2")) {

						int wpa2ciphersuite = ap.wpa2_cipher.contains("aes") ? 2
								: 1;
						parment = String.format(Locale.getDefault(),
								"dhcp=1&wlan_mode=1&ssid=%s&encrypt=4&auth_type=0&"+
										"wpa2ciphersuite=%d&psk_value=%s&apply=Apply",
								M4DeviceActivity.formEncode(ap.ssid), wpa2ciphersuite, hexPassword);
					} else {
						int wpaciphersuite = ap.wpa_cipher.contains("aes") ? 2
								: 1;
						parment = String.format(Locale.getDefault(),
								"dhcp=1&wlan_mode=1&ssid=%s&encrypt=2&auth_type=0&"+
										"wpaciphersuite=%d&psk_value=%s&apply=Apply",
								M4DeviceActivity.formEncode(ap.ssid), wpaciphersuite, hexPassword);
					}
					JLog.i("55555556=" + mDevice.ip +" "+mDevice.name);
				} else {
					// Other device types send only the hex-encoded password, so "abc12345" becomes
					// password=%61%62%63%31%32%33%34%35.
					parment = "password=" + hexPassword;
					parment = parment.replace(" ", "+");
				}

				// Launched after every accepted press; DialogCheck's result comes back through
				// onActivityResult.
				Intent intent = new Intent(Dev922Activity.this, DialogCheck.class);
				intent.putExtra("parment", parment);
				startActivityForResult(intent, 922);

			}
		});
	}

	/**
	 * Same flipper animation helpers as in Dev921Activity, acting on Dev0Activity's static
	 * flipper.
	 */
	public void animationgoin() {
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_left_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_left_out);
	}

	public void animationback() {
		Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_right_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_right_out);
	}

	public void clearanim() {
		Dev0Activity.D_viewFlipper.setInAnimation(null);
        Dev0Activity.D_viewFlipper.setOutAnimation(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so the base Activity key handling in onKeyDown is
		// skipped.
		return false;
	}

}
