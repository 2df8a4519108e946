/*
 * Shows one step of the device setup inside the shared view flipper. Each time the page resumes,
 * it fetches the device's config text over HTTP in the background, parses twelve name=value lines
 * into a Result and stores it under RESULT_ENTITY. The next button stays hidden until that fetch
 * finishes. isNext, set on the UI thread after the fetch, then decides whether a click pushes
 * Dev9Activity's window into the flipper or steps back and removes this page.
 */
package com.bralalix.wifimusic.views;

import static com.bralalix.wifimusic.views.Dev0Activity.D_activityManager;
import static com.bralalix.wifimusic.views.Dev0Activity.D_viewFlipper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.SPUtils;

public class Dev8Activity extends BaseActivity {
	private ImageView dev8_next;
	/**
	 * Set only in onPostExecute. False means the last config fetch returned an empty body, so the
	 * next button acts as a back button.
	 */
	boolean isNext = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev8);
		ExitApplication.getInstanse().addActivity(this);
		initView();
	}

	/**
	 * The button starts hidden so it can't be pressed before the fetch started in onResume decides
	 * what it does.
	 */
	private void initView() {
		dev8_next = (ImageView) findViewById(R.id.dev8_next);
		dev8_next.setVisibility(View.GONE);
		dev8_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isNext) {
					Intent intent = new Intent(Dev8Activity.this,
							Dev9Activity.class);
					// 启动子Activity，取其DecorView加入ViewFlipper并显示
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The child is started under id "8" and its decor view is appended at index
					// getChildCount(), making it the last child, so the getChildCount() - 1 below
					// points at it.
					D_viewFlipper.addView(D_activityManager.startActivity("8",
							intent).getDecorView(), D_viewFlipper
							.getChildCount());
					animationgoin();
					D_viewFlipper.setDisplayedChild(D_viewFlipper
							.getChildCount() - 1);
					// Animations are cleared right after the switch so the next flipper change
					// doesn't reuse this slide unless one is set again.
					clearanim();
				} else {
					animationback();
					// The previous page is shown first and only then is the last child, this page,
					// removed, so the flipper never keeps a removed view on screen.
					D_viewFlipper.setDisplayedChild(D_viewFlipper
							.getChildCount() - 2);
					clearanim();
					D_viewFlipper.removeViewAt(D_viewFlipper.getChildCount() - 1);
				}

			}
		});

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back to this page refetches the config and refreshes the
		// stored Result.
		new taskAysnc().execute();
		super.onResume();
	}

	class taskAysnc extends AsyncTask<Object, Object, Object> {
		/**
		 * Stays "" when the GET returns an empty body; onPostExecute reads it to choose the
		 * button's role.
		 */
		String strEntity = "";

		@Override
		protected Object doInBackground(Object... params) {
			strEntity = AppClient
					.appHttpURLConnectionGet("http://192.168.78.1/config.xml");
			if (!strEntity.equals("")) {
				com.bralalix.wifimusic.entity.Result result = new com.bralalix.wifimusic.entity.Result();
				// Expects at least twelve lines in a fixed order, each name=value, with line i
				// feeding the setter below it. For example "op_mode=1" splits into ["op_mode","1"]
				// and gives 1, while "key=" splits into ["key"] because split drops trailing empty
				// strings, so a length of 1 yields "" or 0. For "key=a=b" only "a" is kept.
				String[] request_entity = strEntity.split("\n");

				String fw_version[] = request_entity[0].split("=");
				result.setFw_version((fw_version.length == 1 ? ""
						: fw_version[1]));

				String op_mode[] = request_entity[1].split("=");
				result.setOp_mode((op_mode.length == 1 ? 0 : Integer
						.parseInt(op_mode[1])));

				String ssid[] = request_entity[2].split("=");
				result.setSsid((ssid.length == 1 ? "" : ssid[1]));

				String security[] = request_entity[3].split("=");
				result.setSecurity((security.length == 1 ? 0 : Integer
						.parseInt(security[1])));

				String pairwise[] = request_entity[4].split("=");
				result.setPairwise((pairwise.length == 1 ? 0 : Integer
						.parseInt(pairwise[1])));

				String group[] = request_entity[5].split("=");
				result.setGroup((group.length == 1 ? 0 : Integer
						.parseInt(group[1])));

				String key[] = request_entity[6].split("=");
				result.setKey((key.length == 1 ? "" : key[1]));

				String devicename[] = request_entity[7].split("=");
				result.setDevicename((devicename.length == 1 ? ""
						: devicename[1]));

				String no_gateway[] = request_entity[8].split("=");
				result.setNo_gateway((no_gateway.length == 1 ? 0 : Integer
						.parseInt(no_gateway[1])));

				String default_ssid[] = request_entity[9]
						.split("=");
				result.setDefault_ssid((default_ssid.length == 1 ? ""
						: default_ssid[1]));

				String station_state[] = request_entity[10].split(
						"=");
				result.setStation_state((station_state.length == 1 ? 0
						: Integer.parseInt(station_state[1])));

				String station_bssid[] = request_entity[11].split(
						"=");
				result.setStation_bssid((station_bssid.length == 1 ? ""
						: station_bssid[1]));

				// Stored only when a body arrived; an empty body leaves any earlier RESULT_ENTITY
				// untouched.
				SPUtils.putObject("RESULT_ENTITY", result);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			dev8_next.setVisibility(View.VISIBLE);
			// The button becomes visible in both cases; on failure it also gets the icon_xx image,
			// and a click then leads back instead of forward.
			if (strEntity.equals("")) {
				dev8_next.setImageResource(R.drawable.icon_xx);
				isNext = false;
			} else {
				isNext = true;
			}

			super.onPostExecute(result);
		}

	}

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
