/*
 * Listens for Bluetooth adapter connection-state broadcasts and copies the result into shared app
 * state. On a connected event it sets the AppStatus flag and the static bluetoothIsContect flags
 * of Dev7Activity and Dev211Activity, then stores the flag and the device name through SPUtils. On
 * a disconnected event it only clears and stores the AppStatus flag, and all other actions and
 * states are ignored.
 */
package com.bralalix.wifimusic.views.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.views.Dev211Activity;
import com.bralalix.wifimusic.views.Dev7Activity;

public class BlueToothReceiver extends BroadcastReceiver {
    /**
     * Holds the name from the latest connection-state event and is written to SPUtils only on
     * connect.
     */
    private String deviceName = "";
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            deviceName = device.getName();
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0)) {
                case BluetoothAdapter.STATE_CONNECTED:
                    AppStatus.getInstance().setBluetoothConnect(true);
                    Dev7Activity.bluetoothIsContect = true;
                    Dev211Activity.bluetoothIsContect = true;
                    // The stored boolean is read back from AppStatus right after being set, so it
                    // is true here and false in the disconnect branch.
                    SPUtils.putBoolean("STR_BLUETOOTH_LAST_NAME_STATE", AppStatus.getInstance().isBluetoothConnect());
                    SPUtils.putString("STR_BLUETOOTH_LAST_NAME", deviceName);
                    break;
                // Disconnect leaves the activity flags and the stored last device name as they
                // were.
                case BluetoothAdapter.STATE_DISCONNECTED:
                    AppStatus.getInstance().setBluetoothConnect(false);
                    SPUtils.putBoolean("STR_BLUETOOTH_LAST_NAME_STATE", AppStatus.getInstance().isBluetoothConnect());
                    break;
                default:
                    break;
            }
        }

    }
}
