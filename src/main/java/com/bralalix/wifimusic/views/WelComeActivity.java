/*
 * Runs the startup screen: it starts the UMusicDlnaService instance, records from the Wi-Fi state
 * where to go next, and asks for all needed permissions at once. When Wi-Fi is on and connected,
 * it also fetches a version file in the background and stores a have_update flag that the settings
 * screen reads. Once permissions are granted, it opens device search if Wi-Fi was usable and Wi-Fi
 * setup otherwise, then finishes itself. A refusal shows a dialog whose button finishes this
 * screen.
 */
package com.bralalix.wifimusic.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.StringUtils;
import com.bralalix.wifimusic.util.UIHelper;
import com.bralalix.wifimusic.util.WifiAdmin;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class WelComeActivity extends BaseActivity {

    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;

    // 延迟2秒
    private static final long SPLASH_DELAY_MILLIS = 2000;

    private WelComeActivity activity = null;

    public static boolean flag = false;

    WifiAdmin wifiAdmin;
    /**
     * Starts true, and checkWifiStatus sets it false unless Wi-Fi is connected. goHome reads it to
     * choose the next screen.
     */
    boolean wifi_available = true;
    /**
     * All of these go through one combined request, so refusing any single one counts as refusing
     * the whole set.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.welcome);

        wifiAdmin = new WifiAdmin(this);
        activity = this;
        UMusicDlnaService.getInstance(this).startService();

        // checkWifiStatus must run before checkPermissions, because the permission result can call
        // goHome, which relies on wifi_available already being settled.
        checkWifiStatus();
        checkPermissions();
    }

    @SuppressLint("CheckResult")
    private void checkPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEachCombined emits a single result that is granted only when every listed
        // permission is granted. The subscription is added to mDisposable, which BaseActivity
        // holds.
        mDisposable.add(rxPermissions.requestEachCombined(permissions)
                .subscribe(permission -> {
                    if (permission.granted) {
                        initData();
                    } else {
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.need_permission)
                                .setPositiveButton("确定", (dialog, which) -> activity.finish())
                                .show();
                    }
                }));
    }

    private void checkWifiStatus() {
        int wifiState = wifiAdmin.checkState();
        // Only enabled or enabling states pass this test. For example, WIFI_STATE_ENABLING still
        // needs isWifiConnected to be true, otherwise the code falls through and marks Wi-Fi
        // unavailable.
        if (wifiState != WifiManager.WIFI_STATE_DISABLED
                && wifiState != WifiManager.WIFI_STATE_DISABLING
                && wifiState != WifiManager.WIFI_STATE_UNKNOWN) {
            // 已连网络

            if (wifiAdmin.isWifiConnected()) {
                // The update check runs only on this connected path and is not awaited, so goHome
                // may open the next screen before the result is stored.
                checkUpdateInfo();
                return;
            }
        }
        wifi_available = false;
    }

    private void initData() {
        goHome();
    }

    private void goHome() {
        JLog.i("SAVE_IS_SET_OK: " + SPUtils.getBoolean("SAVE_IS_SET_OK", false));
        Intent intent = wifi_available ? new Intent(this, SearchDeviceActivity.class) : new Intent(this, SetWifiActivity.class);
        startActivity(intent);
        // finish() takes this screen off the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }

    private void goGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    private void checkUpdateInfo() {
        // observeOn placed before the first map moves the HTTP call and the JSON parsing onto an
        // IO thread, off the main thread.
        mDisposable.add(Observable.just("http://dl.speaker-maker.example/assets/download/App/M/Android/version.txt")
                .observeOn(Schedulers.io())
                .map(AppClient::run_get)
                .map(serviceVersion -> {
                    JLog.i("serviceVersion: " + serviceVersion);
                    int currentVersion = UIHelper.getVersionCode(activity);
                    JLog.i("currentVersion: " + currentVersion);
                    boolean have_update = false;
                    // An empty reply means no update. A body that cannot be parsed, or that lacks
                    // url or code, throws inside map and reaches the error handler below. For
                    // example, a code of 42 against an installed version code of 40 gives true,
                    // and 40 gives false.
                    if (!StringUtils.isEmpty(serviceVersion)) {
                        JSONObject info = new JSONObject(serviceVersion);
                        // The download address is stored whenever the reply parses, even when
                        // there is no newer version.
                        SPUtils.putString("APP_DOWNLOAD_URL", info.getString("url"));
                        have_update = info.getInt("code") > currentVersion;
                    }
                    return have_update;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(last -> {
                    JLog.i("是否有更新: " + last);
                    SPUtils.putBoolean("have_update", last);
                }, e -> {
                    JLog.e(e.getMessage());
                    // Any failure, whether network or parsing, records false, so a true value left
                    // from an earlier run is overwritten.
                    SPUtils.putBoolean("have_update", false);
                }));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the base Activity's own key handling for
        // every key on this screen.
        return false;
    }
}
