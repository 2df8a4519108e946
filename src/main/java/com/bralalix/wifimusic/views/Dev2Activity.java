/*
 * Works out which speaker the phone is joined to from the current Wi-Fi SSID and sends the user to
 * the matching setup screen. Each time the activity starts, an RxJava chain reads the SSID on an
 * io thread. Back on the main thread, setDevType turns it into a device type through
 * Utils.parseSpeakerModel and stores it in AppStatus, and changeButton and jumpToDeviceSetupPage
 * choose the next screen. For type 1 a background task also fetches a text config from the device,
 * parses twelve key=value lines into a Result and saves it with SPUtils. The button opens the
 * system Wi-Fi settings, and back goes to SearchDeviceActivity.
 */
package com.bralalix.wifimusic.views;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.entity.Result;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class Dev2Activity extends BaseActivity {
    private Button dev2_add_device;
    /**
     * Holds the last nonzero parsed type and stays 0 until one is found; it is passed to
     * Dev24Activity as the "d_type" extra.
     */
    private int d_type = 0;
    WifiManager wifiManager;
    private String deviceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev12);
        ExitApplication.getInstanse().addActivity(this);
        // The WifiManager is taken from the application context so the system service is not tied
        // to this activity's context.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again whenever the user comes back, for example from the Wi-Fi settings
        // opened by the button, so the SSID is checked anew each time.
        if (null != wifiManager) {
            mDisposable.add(Observable.just(wifiManager)
                    .observeOn(Schedulers.io())
                    .map(new Function<WifiManager, String>() {
                        @Override
                        public String apply(WifiManager wifiManager) throws Exception {
                            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            // On Android getSSID usually returns the name wrapped in double
                            // quotes; the checks further down use contains, so the quotes do not
                            // affect them.
                            return connectionInfo.getSSID();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            deviceModel = s;
                            setDevType();
                            changeButton();
                        }
                    }));
        }
    }

    private void setDevType() {
        // A parsed type of 0 leaves both AppStatus and d_type unchanged; type 1 additionally
        // starts the config download.
        int type = Utils.parseSpeakerModel(deviceModel);
        if (type != 0) {
            AppStatus.getInstance().setDevType(type);
            d_type = type;
        }
        if (type == 1)
            new taskAysnc().execute();
    }

    /**
     * The page switch is allowed only when the SSID contains the model prefix in either its
     * underscore form or its space form; otherwise nothing happens.
     */
    private void changeButton() {
        boolean visible = false;
        if (deviceModel.contains("GGMM_M") || deviceModel.contains("GGMM M")) {
            visible = true;
        }
        jumpToDeviceSetupPage(visible);
    }

    private void initView() {
        dev2_add_device = (Button) findViewById(R.id.dev12_add_device);
        Toolbar toolbar = findViewById(R.id.toolbar_12);
        setStatusBarColor(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        BindListener();
    }

    /**
     * The toolbar's back arrow also calls this, so both kinds of back open SearchDeviceActivity
     * and then call ExitApplication's exit.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(Dev2Activity.this, SearchDeviceActivity.class));
        ExitApplication.getInstanse().exit();
    }

    private void BindListener() {
        // Opens the system Wi-Fi settings so the user can join the speaker's network; returning
        // triggers onStart and a new check.
        dev2_add_device.setOnClickListener(v -> startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)));
    }

    private void jumpToDeviceSetupPage(boolean visible) {
        if (!visible)
            return;
        // SSIDs carrying the M3 or M4 model name go to Dev24Activity with d_type, and the space
        // form followed by "MUSIC" goes to Dev9Activity. Any other allowed SSID opens nothing.
        if (deviceModel.contains("GGMM_M3") || deviceModel.contains("GGMM_M4")) {
            Intent i = new Intent(Dev2Activity.this, Dev24Activity.class);
            i.putExtra("d_type", d_type);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.d_left_in,
                    R.anim.d_left_out);
        } else if (deviceModel.contains("GGMM MUSIC")) {
            Intent i = new Intent(Dev2Activity.this, Dev9Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.d_left_in,
                    R.anim.d_left_out);
        }
    }

    /**
     * Set or clear the in and out animations of Dev0Activity's static view flipper: left for
     * forward, right for back.
     */
    public void animationgoin() {
        Dev0Activity.D_viewFlipper.setInAnimation(Dev2Activity.this, R.anim.d_left_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev2Activity.this, R.anim.d_left_out);
    }

    public void animationback() {
        Dev0Activity.D_viewFlipper.setInAnimation(Dev2Activity.this, R.anim.d_right_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev2Activity.this, R.anim.d_right_out);
    }

    public void clearanim() {
        Dev0Activity.D_viewFlipper.setInAnimation(null);
        Dev0Activity.D_viewFlipper.setOutAnimation(null);
    }

    /**
     * Downloads and parses the device's config text off the main thread; parsed values only go to
     * preferences, and onPostExecute does nothing more.
     */
    class taskAysnc extends AsyncTask<Object, Object, Object> {
        String strEntity = "";

        @Override
        protected Object doInBackground(Object... params) {
            try {
                String url = "http://192.168.78.1/config.xml";

                strEntity = AppClient.appHttpURLConnectionGet(url);
                if (!strEntity.equals("")) {
                    Result resultEntity = new Result();
                    // The response is read as at least twelve lines in a fixed order, each split
                    // on "=", with index 1 as the value. Java's split drops trailing empty
                    // strings, so "op_mode=" gives one element and the default 0, while
                    // "op_mode=2" gives 2. A value containing another "=" keeps only the text
                    // before it.
                    String result[] = strEntity.split("\n");
                    String fw_version[] = result[0].split("=");
                    resultEntity.setFw_version(fw_version.length == 1 ? "" : fw_version[1]);
                    String op_mode[] = result[1].split("=");
                    // Too few lines or a non-numeric number field throws, and the catch below logs
                    // the message and returns without saving anything.
                    resultEntity.setOp_mode(op_mode.length == 1 ? 0 : Integer.parseInt(op_mode[1]));
                    String ssid[] = result[2].split("=");
                    resultEntity.setSsid(ssid.length == 1 ? "" : ssid[1]);
                    String security[] = result[3].split("=");
                    resultEntity.setSecurity(security.length == 1 ? 0 : Integer.parseInt(security[1]));
                    String pairwise[] = result[4].split("=");
                    resultEntity.setPairwise(pairwise.length == 1 ? 0 : Integer.parseInt(pairwise[1]));
                    String group[] = result[5].split("=");
                    resultEntity.setGroup(group.length == 1 ? 0 : Integer.parseInt(group[1]));
                    String key[] = result[6].split("=");
                    resultEntity.setKey(key.length == 1 ? "" : key[1]);
                    String devicename[] = result[7].split("=");
                    resultEntity.setDevicename(devicename.length == 1 ? "" : devicename[1]);
                    String no_gateway[] = result[8].split("=");
                    resultEntity.setNo_gateway(no_gateway.length == 1 ? 0 : Integer.parseInt(no_gateway[1]));
                    String default_ssid[] = result[9].split("=");
                    resultEntity.setDefault_ssid(default_ssid.length == 1 ? "" : default_ssid[1]);
                    String station_state[] = result[10].split("=");
                    resultEntity.setStation_state(station_state.length == 1 ? 0 : Integer.parseInt(station_state[1]));
                    String station_bssid[] = result[11].split("=");
                    resultEntity.setStation_bssid(station_bssid.length == 1 ? "" : station_bssid[1]);
                    // The entity is saved only after all twelve fields parse, so a partial result
                    // is never stored.
                    SPUtils.putObject("RESULT_ENTITY", resultEntity);
                }

            } catch (Exception e) {
                JLog.e(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }
}
