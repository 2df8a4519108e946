/*
 * Fetches a remote version file and compares it with the installed version code; when the remote
 * code is higher, it starts DownloadService and asks whether to download the new package.
 * CheckUpdate records context and type, then takes one of two paths. Type 1 runs AsycTask with a
 * progress dialog and result toasts. Any other type fetches silently on a single worker thread and
 * passes the code to handler on the main thread. Both paths save the response's url under
 * Final.APP_DOWNLOAD_URL before the prompt reads it back, and fall back to Final.APP_URLS when
 * nothing was stored.
 */
package com.bralalix.wifimusic.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.views.R;
import com.bralalix.wifimusic.views.service.DownloadService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppUpdate {
	/**
	 * context and type are overwritten by every CheckUpdate call and read later by AsycTask and
	 * handler, so a second call before the first finishes changes what both of them see.
	 */
	public Context context;
	ProgressDialog dialog = null;
	public int type = 0;
	public int versioncode = 0;
	/**
	 * Bound to the main looper so the dialog is built on the UI thread. msg.what carries the
	 * remote version code; the 0 sent on a parse failure is below any positive installed code, so
	 * nothing is shown.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			int codeNum = msg.what;
			if (versioncode < codeNum) {
				startService(context);
				// The positive button, labelled with dev7_dialog_no, only stops the service; the
				// negative one, labelled with dev7_dialog_yes, starts the download.
				new AlertDialog.Builder(context).setTitle(R.string.app_checkapp_title)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(context.getText(R.string.dev7_dialog_no).toString(),
								(dialog, which) -> stopService(context))
						.setNegativeButton(context.getText(R.string.dev7_dialog_yes).toString(),
								(dialog, which1) -> {
									String url = Final.APP_URLS;
									if (StringUtils.isNotEmpty(SPUtils.getString(Final.APP_DOWNLOAD_URL))) {
										url = SPUtils.getString(Final.APP_DOWNLOAD_URL);
									}
									DownloadService.downNewFile(url, 351, "WifiMusic");
								}).show();
			}

		}
	};


	public void CheckUpdate(Context context, int type) {
		this.context = context;
		this.type = type;

		versioncode = UIHelper.getVersionCode(context);
		JLog.i("" + versioncode);

		if (UIHelper.isNetworkAvailable(context)) {
			if (type == 1) {
				new AsycTask().execute();
			} else {
				// The silent path shows no dialog or toast, and every failure ends with handler
				// receiving 0.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.submit(() -> {
					String json = AppClient.run_get(Final.CHECK_UPDATE);
					try {
						JSONObject jObject = new JSONObject(json);
						SPUtils.putString(Final.APP_DOWNLOAD_URL, jObject.getString("url"));
						int codeNum = jObject.getInt("code");
						JLog.i(codeNum + "");
						handler.sendEmptyMessage(codeNum);
					} catch (JSONException e) {
						JLog.e(e.getMessage());
						handler.sendEmptyMessage(0);
					}
				});
				// shutdown lets the submitted task run to completion and then ends the worker
				// thread; it does not block this call.
				executor.shutdown();
			}
		} else {
			UIHelper.showCenterToast(context, context.getString(R.string.app_isnetwork));
		}
	}

	/**
	 * Used only for type 1. num ends as the remote code, or as -1 when the response is empty or is
	 * not valid JSON holding both code and url.
	 */
	private class AsycTask extends AsyncTask<Object, Object, Object> {

		public int num = 0;

		@Override
		protected void onPreExecute() {
			if (type == 1) {
				dialog = ProgressDialog.show(context, null, context.getString(R.string.app_check), true, true);
				dialog.setCancelable(true);
			}

			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			String json = AppClient.run_get(Final.CHECK_UPDATE);
			JLog.i(json);
			if (StringUtils.isNotEmpty(json)) {
				try {
					JSONObject jObject = new JSONObject(json);
					num = jObject.getInt("code");
					// Read after code, so a response without url throws here and resets num to -1
					// even though code was parsed.
					SPUtils.putString(Final.APP_DOWNLOAD_URL, jObject.getString("url"));
					JLog.i(num + "");
				} catch (JSONException e) {
					JLog.e(e.getMessage());
					num = -1;
				}
			} else {
				num = -1;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Example: with installed 12, remote 13 opens the prompt, remote 12 shows the
			// up-to-date toast, and -1 shows the timeout toast. dialog exists only for type 1,
			// which is why every dismiss sits behind the same check.
			if (versioncode < num) {
				if (type == 1) {
					dialog.dismiss();
				}
				startService(context);
				new AlertDialog.Builder(context).setTitle(R.string.app_checkapp_title)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(context.getText(R.string.dev7_dialog_no).toString(),
								(dialog, which) -> stopService(context))
						.setNegativeButton(context.getText(R.string.dev7_dialog_yes).toString(),
								(dialog, which1) -> {
									String url = Final.APP_URLS;
									if (StringUtils.isNotEmpty(SPUtils.getString(Final.APP_DOWNLOAD_URL))) {
										url = SPUtils.getString(Final.APP_DOWNLOAD_URL);
									}
									DownloadService.downNewFile(url, 351, "WifiMusic");
								}).show();

			} else if (num == -1) {
				if (type == 1) {
					dialog.dismiss();
					UIHelper.showCenterToast(context, context.getString(R.string.app_request_timeout));	
				}
			} else {
				if (type == 1) {
					dialog.dismiss();
					UIHelper.showCenterToast(context, context.getString(R.string.app_checkapp));											
				}
			}

			super.onPostExecute(result);
		}

	}
	
	/**
	 * Started just before the prompt appears and stopped again by the decline button.
	 */
	public static void startService(Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}
	
	public static void stopService(Context context){
        Intent intent = new Intent(context, DownloadService.class);
        context.stopService(intent);
    }
	
}
