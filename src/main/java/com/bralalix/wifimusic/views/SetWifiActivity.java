/*
 * Asks the user to connect to Wi-Fi. A button opens the system Wi-Fi settings, and whenever the
 * screen resumes with Wi-Fi enabled and connected, it moves on to SearchDeviceActivity and closes
 * itself.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.bralalix.wifimusic.util.WifiAdmin;

public class SetWifiActivity extends BaseActivity {
    WifiAdmin wifiAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi);
        wifiAdmin=new WifiAdmin(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs in onResume, not onCreate, so coming back from the settings screen after
        // connecting moves on at once.
        if(wifiAdmin.checkState()== WifiManager.WIFI_STATE_ENABLED&&wifiAdmin.isWifiConnected()){
            startActivity(new Intent(this,SearchDeviceActivity.class));
            overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
            finish();
        }
    }

    private void init(){
        findViewById(R.id.jump_to_wifi_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

}
