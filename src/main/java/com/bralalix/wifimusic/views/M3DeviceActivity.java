/*
 * Lets the user rename a networked device whose address and current name arrive as intent extras.
 * Tapping the row opens an input dialog labelled with the current name. Confirming a different
 * name builds a form-encoded body in the shared field parment. SaveAsync then posts that body to
 * the device over HTTP while a spinner dialog blocks the screen. The activity closes on a 200
 * response, on cancel, on an unchanged name, or on any touch its child views do not take.
 */
package com.bralalix.wifimusic.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.http.AppClient;

import java.net.URLEncoder;

public class M3DeviceActivity extends BaseActivity {
	private RelativeLayout m3_rl;
	private TextView m3_negative;
	private String ip;
	private Dialog loadingDialog;
	/**
	 * Request body written by the dialog's OK handler and read by SaveAsync on its worker thread;
	 * it is reset to empty only after a save returns 200.
	 */
	public String parment = "";
	String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_m3);
		initview();
	}

	private void initview() {
		// Both extras are read once here and reused by every later dialog and request.
		ip = getIntent().getStringExtra("device.ip");
		name = getIntent().getStringExtra("device.name");
		m3_rl = (RelativeLayout) findViewById(R.id.m3_rl);
		m3_negative = (TextView) findViewById(R.id.m3_negative);
		BindListener();
	}

	private void BindListener() {
		m3_rl.setOnClickListener(new OnClickListener() {
			private EditText edittext;

			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap; the custom layout is set after show() so it
				// replaces the content the AlertDialog installs when first shown.
				final AlertDialog 	loadingDialog1 = new AlertDialog.Builder(M3DeviceActivity.this).create();
				loadingDialog1.show();
				Window window = loadingDialog1.getWindow();
				window.setContentView(R.layout.loading_dialog3);

				edittext = (EditText) window.findViewById(R.id.dialog3_et1);
				TextView dialog3_tv1 = (TextView) window.findViewById(R.id.dialog3_tv1);
				TextView dialog3_tv2 = (TextView) window.findViewById(R.id.dialog3_tv2);
				dialog3_tv1.setText(name);
				dialog3_tv2.setText(getText(R.string.m3_textview1));
				TextView btn3_ok = (TextView) window.findViewById(R.id.btn3_ok);
				btn3_ok.setOnClickListener(v1 -> {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edittext.getApplicationWindowToken(), 0);
					loadingDialog1.dismiss();
					String safty = edittext.getText().toString();

					// An exact, case-sensitive match with the current name closes the screen
					// without sending anything.
					if (safty.equals(name) || safty == null) {
						 finish();
					} else {
						try {
							// URLEncoder encodes the name as UTF-8 form data, so "Living Room"
							// ends up as device_name=Living+Room&apply=Apply once the suffix is
							// appended.
							parment = String.format("device_name=%s&", URLEncoder.encode(safty, "UTF-8"));
							parment = parment + "apply=Apply";
							parment = parment.replace(" ", "+");

							new SaveAsync().execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
				TextView btn3_cancel = (TextView) window.findViewById(R.id.btn3_cancel);
				btn3_cancel.setOnClickListener(v12 -> {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edittext.getApplicationWindowToken(), 0);
					loadingDialog1.dismiss();
					finish();
				});
				// Clearing this flag lets the dialog's EditText receive the soft keyboard, which
				// the next lines then force open.
				loadingDialog1.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				//自动显示软键盘
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});

		m3_negative.setOnClickListener(v -> {
            finish();
        });

	}

	/**
	 * Any touch that reaches the activity itself, i.e. one not consumed by a child view, closes
	 * the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * onPreExecute shows a non-cancelable spinner on the UI thread, doInBackground posts parment
	 * to the device, and onPostExecute removes the spinner and decides whether to close.
	 */
	class SaveAsync extends AsyncTask<Object, Object, Object> {
		int result = 0;

		@Override
		protected Object doInBackground(Object... params) {
			String url = String.format("http://%s/boafrm/formAppSave", ip);
			// The status from AppClient.run_post is kept in the field result rather than returned,
			// and onPostExecute reads it from there.
			result = AppClient.run_post(url, parment);
			return null;
		}

		@Override
		protected void onPreExecute() {
			LayoutInflater inflater = LayoutInflater.from(M3DeviceActivity.this);
			View v = inflater.inflate(R.layout.loading_dialog, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			TextView strTV = (TextView) v.findViewById(R.id.tipTextView);
			// 加载动画
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(M3DeviceActivity.this, R.anim.load_animation);
			// 使用ImageView显示动画
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);
			strTV.setText(getText(R.string.adddevice_applying));
			loadingDialog = new Dialog(M3DeviceActivity.this, R.style.loading_dialog);
			loadingDialog.setCancelable(false);// 不可以用“返回键”取消
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			loadingDialog.dismiss();
			// Only 200 clears parment and finishes; any other value just removes the spinner,
			// leaving the activity open so the user can try again.
			switch (result) {
				case 200:
					parment = "";
					finish();
					break;
				default:
			}
		}
	}


}
