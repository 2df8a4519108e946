/*
 * Scans for Wi-Fi networks through the device and lists them so the user can pick one to join.
 * onResume starts one of two background tasks chosen by the device type from AppStatus: types 3
 * and 4 use SanWifi, which fills DataController's AP list, while other types use taskAsync, which
 * parses the device's scan text into the static list. Each task builds the views and listeners in
 * initView only after it finishes, so the list and buttons stay unbound until the scan returns.
 * Tapping a row records its position in itemId, and the next button passes that choice on to
 * Dev922Activity.
 */
package com.bralalix.wifimusic.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalix.wifimusic.adapter.Dev921APAdapter;
import com.bralalix.wifimusic.adapter.Dev921Adapter;
import com.bralalix.wifimusic.dual.AP;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.entity.Result;
import com.bralalix.wifimusic.entity.Wifi;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Dev921Activity extends BaseActivity {
	private ListView dev921_listView;
	private TextView dev921_next, dev921_return;
	Dev921Adapter adapter;
	Dev921APAdapter APadater;
	Result result;
	ProgressDialog dialog = null;
	/**
	 * Static, so its contents outlive this instance; taskAsync clears and refills it on each scan,
	 * and Dev921Adapter and the click handlers index into it by row position.
	 */
	public static List<Wifi> list = new ArrayList<Wifi>();
	/**
	 * Position of the last tapped row, read by the next button; the next button stays hidden until
	 * a row is tapped, so it is never read before being set.
	 */
	private int itemId;
	int devType;// 设备类型
	private Device mDevice;
	private AP mAP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev921);
		ExitApplication.getInstanse().addActivity(this);
		devType = AppStatus.getInstance().getDevType();
		result = (Result) SPUtils.getObject("RESULT_ENTITY");

	}

	@Override
	protected void onResume() {

		// Runs on every resume, so coming back to this screen rescans and rebuilds the list
		// through initView.
		if (devType == 4 || devType == 3) {
			mDevice = DataController.mDevice;
			new SanWifi().execute();
		} else {
			new taskAsync().execute();
		}
		super.onResume();
	}

	/**
	 * Called from each task's onPostExecute once the scan data is in place; the adapter choice
	 * follows the same devType split as onResume so the item and next handlers read the matching
	 * source.
	 */
	private void initView() {

		dev921_return = (TextView) findViewById(R.id.dev921_return);
		dev921_next = (TextView) findViewById(R.id.dev921_next);
		// Hidden until a row is tapped, so next cannot be pressed with nothing selected.
		dev921_next.setVisibility(View.GONE);
		dev921_listView = (ListView) findViewById(R.id.dev921_listView);
		if (devType == 4 || devType == 3) {
			APadater = new Dev921APAdapter(this);
			dev921_listView.setAdapter(APadater);
		} else {
			adapter = new Dev921Adapter(Dev921Activity.this, list);
			dev921_listView.setAdapter(adapter);
		}

		dev921_listView.setDividerHeight(0);
		BindListener();
	}

	private void BindListener() {
		dev921_return.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.d_right_in, R.anim.d_right_out);
        });
		dev921_listView.setOnItemClickListener((parent, view, position, id) -> {

            dev921_next.setVisibility(View.VISIBLE);
            itemId = position;
            if (devType == 4 || devType == 3) {
                APadater.setSelectItem(position);
                APadater.notifyDataSetInvalidated();
                // The row position doubles as the index into DataController's AP list, which
                // SanWifi filled.
                SPUtils.putString("Save_NETWORK_NAME", DataController.getAp(position).ssid);
            } else {
                adapter.setSelectItem(position);
                adapter.notifyDataSetInvalidated();
                SPUtils.putString("Save_NETWORK_NAME", list.get(position).getSsid());
            }
        });
		dev921_next.setOnClickListener(v -> {
            Intent intent = new Intent(Dev921Activity.this, Dev922Activity.class);
            // Types 3 and 4 pass only the index; Dev922Activity looks the AP up again in
            // DataController by APID.
            if (devType == 4 || devType == 3) {
                intent.putExtra("APID", itemId);
            } else {
                // Security 0 sets others to 1, which makes Dev922Activity send an empty password
                // at once instead of waiting for input.
                if (list.get(itemId).getSecurity() == 0) {
                    intent.putExtra("others", 1);
                }
                intent.putExtra("wifi", list.get(itemId));
                // Posts the chosen network's id to the device in the background; the next screen
                // starts right away without waiting for this post.
                new taskAsyncs().execute(list.get(itemId).getId());
            }


            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
        });
	}

	@SuppressLint("StaticFieldLeak")
	private class taskAsync extends AsyncTask<Object, Object, Object> {

		String strEntity = "";

		@Override
		protected Object doInBackground(Object... params) {
			// Starts the scan, waits 7 seconds, then polls the status until it reads exactly
			// scan_done=1 and fetches the result text into strEntity for onPostExecute to parse.
			AppClient.appHttpURLConnectionPost("http://192.168.78.1/start_scan.cgi",
												"start=1&save=Save");
			try {
				Thread.sleep(7000);

				// 轮询扫描状态，完成后读取扫描结果
				while (true) {
					strEntity = AppClient.appHttpURLConnectionGet("http://192.168.78.1/scan_status.xml");
					if (strEntity.trim().equals("scan_done=1")) {
						strEntity = AppClient.appHttpURLConnectionGet("http://192.168.78.1/scan_result.xml");
						System.out.println(strEntity);
						break;
					}
				}

			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// The dialog field is shared with SanWifi; onPostExecute dismisses whichever dialog
			// this call stored.
			dialog = ProgressDialog.show(Dev921Activity.this, null,
										 getText(R.string.dev921_item_loadding).toString(), true, true);
			dialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object o) {
			dialog.dismiss();

			list.clear();
			System.out.println(result.getFw_version());
			// Only the one firmware version matched here uses the two-line format; every other
			// version is parsed as the ap_num format below.
			if (result.getFw_version().equals("v1.1.0.39")) {
				// 每个热点占两行：先是 "id,security"，下一行是 ssid
				String[] str = strEntity.split("\n");
				for (int i = 1; i < str.length; i++) {
					if (i % 2 == 1) {
						Wifi wifi = new Wifi();
						wifi.setSsid(str[i + 1]);

						String[] data = str[i].split(",");
						wifi.setId(Integer.parseInt(data[0]));
						wifi.setSecurity(Integer.parseInt(data[1]));
						list.add(wifi);
					}
				}
			} else {
				String[] str = strEntity.split("\n");
				if (str[0].contains("=")) {
					int index = Integer.parseInt(str[0].replace("ap_num=", "")) + 1;
					if (index >= 37) {
						index = 36;
					}
					for (int i = 1; i < index; i++) {
						String[] data1 = str[i].split("=");
						// Turning the = into a comma yields one field array: 0 is the id, then
						// channel, signal, security, pairwise, group, address and SSID at 1 to 7;
						// "4=6,70,3,2,2,x,Cafe" gives id 4, channel 6, security 3, SSID Cafe.
						String[] data2 = str[i].replace("=", ",").split(",");

						Wifi wifi = new Wifi();
						wifi.setId(Integer.parseInt(data1[0]));
						wifi.setChanne(Integer.parseInt(data2[1]));
						wifi.setSignal(Integer.parseInt(data2[2]));
						wifi.setSecurity(Integer.parseInt(data2[3]));
						wifi.setPairwise(Integer.parseInt(data2[4]));
						wifi.setGroup(Integer.parseInt(data2[5]));
						wifi.setAddress(data2[6]);
						wifi.setSsid(data2[7]);
						list.add(wifi);
					}
				}
			}

			// Views are bound only now, after the list is refilled, so the new adapter sees the
			// fresh rows.
			initView();
			super.onPostExecute(result);
		}

	}

	@SuppressLint("StaticFieldLeak")
	private class taskAsyncs extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Sends the selected network's id as the site value; the id is parsed from its string
			// form, so it must be numeric.
			AppClient.appHttpURLConnectionPost("http://192.168.78.1/apscan.cgi", "site="
					+ Integer.parseInt(params[0].toString()));

			return null;
		}

	}

	private class SanWifi extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Empties the shared AP list first so entries from an earlier scan don't mix with this
			// one.
			DataController.apRemoveAll();
			AppClient.run_get(String.format("http://%s/startscan.txt", mDevice.ip));
			try {
				// A fixed 3-second wait stands between starting the scan and reading status;
				// unlike taskAsync, this path does not poll until done.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			AppClient.run_get(String.format("http://%s/scan_status.txt", mDevice.ip));
			String strEntity = AppClient.run_get(String.format("http://%s/aplist.xml", mDevice.ip));
			// apListParser fills DataController's AP list, which the item and next handlers later
			// read by row position.
			DataController.apListParser(strEntity);
			mAP = DataController.getAp(0);

			return null;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(Dev921Activity.this, null,
										 getText(R.string.dev921_item_loadding).toString(), true, true);
			dialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object o) {

			dialog.dismiss();
			initView();

			super.onPostExecute(o);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * These three methods set or clear the animations on Dev0Activity's static flipper; clearanim
	 * passes null so the next flip has no animation.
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
		// Returns false without calling super, so the base Activity key handling in onKeyDown
		// never runs for any key.
		return false;
	}

}
