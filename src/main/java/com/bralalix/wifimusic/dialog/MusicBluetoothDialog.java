/*
 * Lets the user switch between local playback and Bluetooth playback. The last Bluetooth device
 * name and whether Bluetooth was last chosen come from SPUtils and set the label and which check
 * mark shows. Choosing local turns the adapter off if it is on, clears the Bluetooth flags in
 * AppStatus and saves the state. Choosing Bluetooth opens the system Bluetooth settings when
 * AppStatus says Bluetooth is off. The connectBluetooth task polls the adapter for roughly ten to
 * twelve seconds and then either closes the screen or sends the user to system settings.
 */
package com.bralalix.wifimusic.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.views.BaseActivity;
import com.bralalix.wifimusic.views.R;

public class MusicBluetoothDialog extends BaseActivity implements View.OnClickListener
{
	public static MusicBluetoothDialog activity;
	private RelativeLayout music_benji;
	private RelativeLayout music_lanya;
	private ImageView music_bluetooth_img_benji, music_bluetooth_img_lanya;
	private TextView music_blue_exit, music_lanya1;
	private String music_name = "";
	/**
	 * Null when the device has no Bluetooth adapter; the local branch tests for null before
	 * calling isEnabled.
	 */
	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Progress dialog that connectBluetooth shows while it polls and dismisses when it finishes.
	 */
	public ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_bluetooth);
		// Static reference to the latest instance; cleared when that instance is destroyed.
		activity = this;
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the instance that still holds the static field clears it, so a newer instance's
		// reference survives an older one's destruction.
		if (activity == this)
			activity = null;
	}

	private void initView()
	{
		music_name = SPUtils.getString("STR_BLUETOOTH_LAST_NAME", "" + getText(R.string.music_flipper_bluetooth_paly));
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		music_bluetooth_img_benji = (ImageView) findViewById(R.id.music_bluetooth_img_benji);
		music_bluetooth_img_lanya = (ImageView) findViewById(R.id.music_bluetooth_img_lanya);
		music_lanya1 = (TextView) findViewById(R.id.music_lanya1);
		// A stored true shows the Bluetooth check mark; false or a missing key shows the local
		// one.
		if (SPUtils.getBoolean("STR_BLUETOOTH_LAST_NAME_STATE", false) == true)
		{
			music_bluetooth_img_benji.setVisibility(View.GONE);
			music_bluetooth_img_lanya.setVisibility(View.VISIBLE);
		} else
		{
			music_bluetooth_img_benji.setVisibility(View.VISIBLE);
			music_bluetooth_img_lanya.setVisibility(View.GONE);
		}
		music_benji = (RelativeLayout) findViewById(R.id.music_benji);
		music_lanya = (RelativeLayout) findViewById(R.id.music_lanya);
		music_lanya1 = (TextView) findViewById(R.id.music_lanya1);
		music_blue_exit = (TextView) findViewById(R.id.music_blue_exit);
		music_benji.setOnClickListener(this);
		music_lanya.setOnClickListener(this);
		music_blue_exit.setOnClickListener(this);
		music_lanya1.setText(music_name);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.music_benji:
			boolean isEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
			if (isEnabled == true)
			{
				// The AppStatus flags below are cleared whether or not the adapter was on.
				bluetoothAdapter.disable();
			}
			music_bluetooth_img_benji.setVisibility(View.VISIBLE);
			music_bluetooth_img_lanya.setVisibility(View.GONE);
			AppStatus.getInstance().setBluetoothConnect(false);
			AppStatus.getInstance().setBluetoothOn(false);
			// Stores the connect flag as read back from AppStatus; initView reads this key to
			// choose the check mark the next time the screen opens.
			SPUtils.putBoolean("STR_BLUETOOTH_LAST_NAME_STATE", AppStatus.getInstance().isBluetoothConnect());
			finish();
			break;
		case R.id.music_lanya:
			// When AppStatus already reports Bluetooth on, only the check marks change and the
			// screen stays open.
			if (!AppStatus.getInstance().isBluetoothOn())
			{
				connect();
			}
			music_bluetooth_img_benji.setVisibility(View.GONE);
			music_bluetooth_img_lanya.setVisibility(View.VISIBLE);

			break;
		case R.id.music_blue_exit:
			finish();
			break;
		default:
			break;
		}
	}

	private void connect()
	{
		// The choice is left to the system settings screen, and this screen closes right after
		// launching it.
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch not taken by a row closes the screen.
		finish();
		return true;
	}

	class connectBluetooth extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Title for the alert shown when Bluetooth is still not reported on after polling.
		 */
		String tishi = "";

		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				// Counts milliseconds slept. With the adapter on, each pass checks times before
				// sleeping 2000, so it breaks at 12000 after six sleeps. With the adapter off,
				// each pass sleeps 500 first and then checks, so it breaks at 10500 after 21
				// sleeps.
				long times = 0;
				while (true)
				{
					String brand = Build.MANUFACTURER;
					if (bluetoothAdapter.isEnabled())
					{
						tishi = "";
						// When the manufacturer string is exactly "samsung", the loop ends as soon
						// as the adapter is on, without waiting for AppStatus.
						if (brand.equals("samsung"))
						{
							break;
						}
						if (AppStatus.getInstance().isBluetoothOn())
						{
							break;
						}
						if (times > 10000)
						{
							break;
						}
						Thread.sleep(2000);
						times += 2000;
					} else
					{
						tishi = "";
						Thread.sleep(500);
						times = times + 500;
						if (times > 10000)
						{
							break;
						}
					}
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute()
		{
			dialog = ProgressDialog.show(MusicBluetoothDialog.this, null, "开启中...", true, true);
			dialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			dialog.dismiss();
			// If AppStatus reports Bluetooth on, the screen simply closes. Otherwise the alert's
			// OK button marks system Bluetooth in AppStatus, clears the connect flag and opens the
			// system Bluetooth settings.
			if (AppStatus.getInstance().isBluetoothOn())
			{
				finish();
			} else
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MusicBluetoothDialog.this).setTitle(tishi).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						AppStatus.getInstance().setSystemBluetooth(true);
						AppStatus.getInstance().setBluetoothConnect(false);
						Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
						startActivity(intent);
						finish();
					}
				});
				dialogBuilder.show();
			}
			super.onPostExecute(result);
		}
	}
}
