/*
 * Collects a Wi-Fi password for the speaker and sends the new settings to the device. onCreate
 * reads the device type, the stored Result and DataController.mDevice; initView and the click
 * handler then use them to pick the shown network name and the request. The next button
 * percent-encodes the password into a form body in parment and either goes straight to setIntent
 * or runs one of two background tasks. SaveAsync posts to the device's formAppSave page for types
 * 3 and 4. taskAsync posts to the access-point page for other types and, on confirmation,
 * refetches and stores the config. Both tasks share the dialog field and end in setIntent, which
 * opens Dev912Activity.
 */
package com.bralalix.wifimusic.views;

import static com.bralalix.wifimusic.views.Dev0Activity.D_viewFlipper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;
import com.bralalix.wifimusic.util.WifiAdmin;

import java.nio.charset.StandardCharsets;

public class Dev911Activity extends BaseActivity {
	private TextView dev911_return;
	private TextView dev911_next;
	private TextView dev911_edit_text;
	private EditText dev911_edit_pwd;
	int devType;
	/**
	 * Loaded from RESULT_ENTITY in onCreate. The branches for device types other than 3 and 4 read
	 * its SSID and key.
	 */
	com.bralalix.wifimusic.entity.Result result;
	/**
	 * Form body built by the click handler and read by whichever task runs next; SaveAsync clears
	 * it after a 200 status.
	 */
	String parment;
	ProgressDialog dialog = null;
	private Device mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev911);
		ExitApplication.getInstanse().addActivity(this);
		devType = AppStatus.getInstance().getDevType();
		result = (com.bralalix.wifimusic.entity.Result) SPUtils.getObject("RESULT_ENTITY");

		mDevice = DataController.mDevice;

		initView();
	}

	private void initView() {
		dev911_return = (TextView) findViewById(R.id.dev911_return);
		dev911_next = (TextView) findViewById(R.id.dev911_next);
		dev911_edit_text = (TextView) findViewById(R.id.dev911_edit_text);
		// Types 3 and 4 show the SSID of the current Wi-Fi connection with its quotes stripped.
		// Other types show the SSID saved in the stored Result.
		if (devType == 4 || devType == 3) {
			mDevice = DataController.mDevice;
			WifiAdmin ad = new WifiAdmin(this);
			String ssid = ad.getSSID();
			dev911_edit_text.setText(ssid.replace("\"", ""));
		} else {
			dev911_edit_text.setText(result.getSsid());
		}

		dev911_edit_pwd = (EditText) findViewById(R.id.dev911_edit_pwd);
		dev911_edit_pwd.requestFocus();

		BindListener();

	}

	private void BindListener() {
		dev911_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.d_right_in, R.anim.d_right_out);
			}
		});
		dev911_next.setOnClickListener(new OnClickListener() {
			private String s3 = "";

			@Override
			public void onClick(View arg0) {
				// 每次点击重新编码密码
				s3 = "";
				if (!dev911_edit_pwd.getText().toString().trim().equals("")) {
					String s = dev911_edit_pwd.getText().toString().trim();
					byte[] b = s.getBytes(StandardCharsets.UTF_8);

					for (int i = 0; i < b.length; i++) {
						String s2 = String.format("%02x", b[i] & 0xff);
						s3 = s3 + "%" + s2;
					}
				}

				if (devType == 4 || devType == 3) {
					WifiAdmin ad = new WifiAdmin(Dev911Activity.this);
					String ssid = ad.getSSID();
					// Both empty-password branches build the same open-network body with encrypt=0
					// and the device's def_ssid.
					if (dev911_edit_pwd.getText().toString().trim().equals("")
							&& !ssid.contains("GGMM_M")) {
						parment = String
								.format("dhcp=%d&wlan_mode=0&ssid=%s&channel=0&encrypt=0&apply=Apply",
										2, M4DeviceActivity.formEncode("" + mDevice.def_ssid));
						// The name is form-encoded, so spaces become "+".
						parment = parment.replace(" ", "+");
						new SaveAsync().execute();

					} else if (dev911_edit_pwd.getText().toString().trim()
							.equals("") && ssid.contains("GGMM_M")) {
						parment = String
								.format("dhcp=%d&wlan_mode=0&ssid=%s&channel=0&encrypt=0&apply=Apply",
										2, M4DeviceActivity.formEncode("" + mDevice.def_ssid));
						parment = parment.replace(" ", "+");
						new SaveAsync().execute();
					} else if (dev911_edit_pwd.getText().toString().trim()
							.length() >= 8) {
						mDevice.psk_value = dev911_edit_pwd.getText().toString().trim();
						parment = String
								.format("dhcp=2&wlan_mode=0&ssid=%s&channel=0&encrypt=4&wpa2ciphersuite=2&psk_value=%s&apply=Apply",
										M4DeviceActivity.formEncode("" + mDevice.def_ssid), s3);
						parment = parment.replace(" ", "+");
						new SaveAsync().execute();
					} else {
						setIntent();
					}

				} else {

					// The stored key is compared with the encoded form s3, so a match needs the
					// key stored in the same %xx form. An empty password also moves on without
					// posting anything.
					if (result.getKey().equals(s3)
							|| dev911_edit_pwd.getText().toString().trim()
									.equals("")) {
						setIntent();
					} else {
						if (dev911_edit_pwd.getText().toString().trim()
								.length() >= 8) {
							// The SSID comes from the stored Result, so only the password changes.
							// onoff=1 and gateway_onoff=0 go along unchanged on every request.
							parment = "onoff=1&gateway_onoff=0&ssid="
									+ M4DeviceActivity.formEncode(result.getSsid()) + "&password=" + s3;
							parment = parment.replace(" ", "+");
							new taskAsync().execute();
						} else if (dev911_edit_pwd.getText().toString().trim()
								.length() < 8) {
							UIHelper.showCenterToast(Dev911Activity.this,
									getText(R.string.dev911_text_pwd_length)
											.toString());
						} else {
							UIHelper.showCenterToast(Dev911Activity.this,
									getText(R.string.dev911_pwd_fail)
											.toString());
						}

					}
				}
			}
		});
	}

	/**
	 * Passes net_type 2, which Dev912Activity treats as the non-1 case and titles with
	 * dev912_title_1.
	 */
	private void setIntent() {
		Intent intent = new Intent(Dev911Activity.this,
				Dev912Activity.class);
		intent.putExtra("net_type", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	private class taskAsync extends AsyncTask<Object, Object, Object> {
		String strEntity = "";

		@Override
		protected Object doInBackground(Object... params) {
			strEntity = AppClient.appHttpURLConnectionPost(
					"http://192.168.78.1/accesspoint.cgi", parment);
			System.out.println("====" + strEntity);
			// Either of the two confirmation texts counts as success. Only then is the config
			// fetched again and parsed with the same twelve-line layout as on the earlier setup
			// page.
			if (strEntity
					.contains("The settings has been changed, please reconnect device.")
					|| strEntity
							.contains("\u8a2d\u7f6e\u5df2\u66f4\u6539\uff0c\u8acb\u91cd\u65b0\u9023\u63a5\u8a2d\u5099\u3002")) {
				String config = AppClient
						.appHttpURLConnectionGet("http://192.168.78.1/config.xml");
				if (!config.equals("")) {
					com.bralalix.wifimusic.entity.Result result = new com.bralalix.wifimusic.entity.Result();
					String[] request_entity = config.split("\n");

					String fw_version[] = request_entity[0].split(
							"=");
					result.setFw_version((fw_version.length == 1 ? ""
							: fw_version[1]));

					String op_mode[] = request_entity[1].split("=");
					result.setOp_mode((op_mode.length == 1 ? 0 : Integer
							.parseInt(op_mode[1])));

					String ssid[] = request_entity[2].split("=");
					result.setSsid((ssid.length == 1 ? "" : ssid[1]));

					String security[] = request_entity[3].split("=");
					result.setSecurity((security.length == 1 ? 0
							: Integer.parseInt(security[1])));

					String pairwise[] = request_entity[4].split("=");
					result.setPairwise((pairwise.length == 1 ? 0
							: Integer.parseInt(pairwise[1])));

					String group[] = request_entity[5].split("=");
					result.setGroup((group.length == 1 ? 0 : Integer
							.parseInt(group[1])));

					String key[] = request_entity[6].split("=");
					result.setKey((key.length == 1 ? "" : key[1]));

					String devicename[] = request_entity[7].split(
							"=");
					result.setDevicename((devicename.length == 1 ? ""
							: devicename[1]));

					String no_gateway[] = request_entity[8].split(
							"=");
					result.setNo_gateway((no_gateway.length == 1 ? 0
							: Integer.parseInt(no_gateway[1])));

					String default_ssid[] = request_entity[9].split(
							"=");
					result.setDefault_ssid((default_ssid.length == 1 ? ""
							: default_ssid[1]));

					String station_state[] = request_entity[10]
							.split("=");
					result.setStation_state((station_state.length == 1 ? 0
							: Integer.parseInt(station_state[1])));

					String station_bssid[] = request_entity[11]
							.split("=");
					result.setStation_bssid((station_bssid.length == 1 ? ""
							: station_bssid[1]));

					SPUtils.putObject("RESULT_ENTITY", result);
				}

			} else {
				// Cleared when neither confirmation text is found.
				strEntity = "";
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and stores the dialog in the shared
			// field, which onPostExecute dismisses.
			dialog = ProgressDialog.show(Dev911Activity.this, null,
					getText(R.string.dev911_pwd_loadding).toString(), true,
					true);
			dialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Moves on to Dev912Activity whether or not the device confirmed the change.
			setIntent();
		}

	}

	private class SaveAsync extends AsyncTask<Object, Object, Object> {
		/**
		 * Holds the value returned by run_post. onPostExecute refers to it as this.result because
		 * its parameter of the same name hides the field.
		 */
		int result = 0;

		@Override
		protected Object doInBackground(Object... params) {
			// The target host is the ip of the DataController device, not a fixed address.
			result = AppClient.run_post(
					String.format("http://%s/boafrm/formAppSave", mDevice.ip),
					parment);
			return null;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Dev911Activity.this, null, "", true,
					true);
			dialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Only 200 counts as success; any other value shows a failure toast and stays on this
			// page with parment intact, so the user can retry.
			if (this.result == 200) {
				parment = "";
				setIntent();
			} else {
				UIHelper.showCenterToast(Dev911Activity.this,
						getText(R.string.dev91_upd_fail).toString());

			}
		}
	}

	/**
	 * Sets a left slide for moving forward; animationback sets the right slide for going back, and
	 * clearanim removes both.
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
