/*
 * Shows a wait screen that sends the intent's "parment" string to a speaker from a background
 * task, holds for ten seconds, then closes itself. The device type from AppStatus chooses both the
 * layout and the request. Types 3 and 4 hide the dc_ll block and post to formAppSave on the IP of
 * DataController device 0. Other types spin dialog_img and post to a fixed join.cgi URL. The
 * answered flag is set on the worker thread and read in onPostExecute, and it decides whether a
 * result is set before finishing.
 */
package com.bralalix.wifimusic.dialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.views.BaseActivity;
import com.bralalix.wifimusic.views.R;

/**
 * Blocking screen that posts parment to the device, waits, then closes (result code 922 if it answered).
 * Touches are swallowed, so the user has to wait for the task to finish.
 */
public class DialogCheck extends BaseActivity {
	private ImageView dialog_img;
	/**
	 * Request body read from the intent in onCreate and passed unchanged to whichever HTTP post
	 * runs.
	 */
	String parment;
	/**
	 * Read once in onCreate, so onCreate, onDestroy and the background task all branch on the same
	 * value.
	 */
	int devType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogcheck);
		devType = AppStatus.getInstance().getDevType();
		parment = getIntent().getStringExtra("parment");
		// Only this branch assigns dialog_img, which is why onDestroy repeats the same test before
		// clearing the animation.
		if ( devType!=4 && devType!=3) {
			dialog_img = (ImageView) findViewById(R.id.dialog_img);
			Animation urlAnimation = AnimationUtils.loadAnimation(this,
					R.anim.start_loadding);
			LinearInterpolator lin = new LinearInterpolator();
			urlAnimation.setInterpolator(lin);
			dialog_img.startAnimation(urlAnimation);
		}else {
			((LinearLayout)findViewById(R.id.dc_ll)).setVisibility(View.GONE);
		}
		// Started last so devType and parment are already set when doInBackground reads them.
		new SaveStaTaskAsync().execute();
	}
	@Override
	protected void onDestroy() {
		if ( devType!=4 && devType!=3) {
			dialog_img.clearAnimation();
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}
		return false;
	}
	private class SaveStaTaskAsync extends AsyncTask<Object, Object, Object> {
		String strEntity = "";
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
		 * background work has returned.
		 */
		boolean answered;

		protected void onPostExecute(Object result) {
			Intent intent = new Intent();
			// 922 only when the speaker took the request; otherwise the caller stays to retry.
			if (answered) setResult(922, intent);
			DialogCheck.this.finish();
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			if ( devType==4 || devType==3) {
				// Only an HTTP status of exactly 200 from run_post counts as answered, so a 500
				// leaves answered false.
				answered = 200 == AppClient.run_post(String.format("http://%s/boafrm/formAppSave", DataController.getDevice(0).ip), parment);
			}else {
				strEntity = AppClient.appHttpURLConnectionPost(
						"http://192.168.78.1/join.cgi", parment);
				// Any non-empty response body counts as answered, whatever its content.
				answered = !strEntity.equals("");
			}
			try {
				// The ten-second wait runs whether or not the post succeeded, so the screen stays
				// up at least that long before closing.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
