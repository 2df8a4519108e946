package com.bralalix.wifimusic;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.views.receiver.BlueToothReceiver;
import com.bralalix.wifimusic.views.receiver.PhoneStateReceiver;

/**
 * Our Application implement <br>
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity is created, so SPUtils is initialised first.
        SPUtils.init(this);
        // Android 7+ and 8+ hand these two broadcasts only to receivers registered at run time.
        registerReceiver(new PhoneStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(new BlueToothReceiver(), new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
    }
}
