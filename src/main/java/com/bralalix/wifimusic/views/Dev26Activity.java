/*
 * Sends the access point chosen for the device's Wi-Fi link to the device as a form POST, while a
 * round progress bar counts up on a timer and then opens Dev27Activity. onCreate reads the device
 * type, and connect builds the request body into parment and starts SaveStaTaskAsync to post it. A
 * single-thread executor then advances the shared progress field every 200 ms and, when done,
 * posts an empty message to the handler, which navigates on the main thread. The POST's outcome is
 * never read, so the move to the next screen depends only on the timer.
 */
package com.bralalix.wifimusic.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.dual.AP;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.RoundProgressBar;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Dev26Activity extends BaseActivity {

    private AP ap;
    private Device mDevice;
    /**
     * parment is the form body written by connect and read by SaveStaTaskAsync.doInBackground;
     * connect assigns it before calling execute, so the task always sees the finished string.
     */
    private String devicename, parment;
    private LinearLayout dev26;
    private int devType;
    // 进度条
    private RoundProgressBar mRoundProgressBar;
    // 进度
    private int progress = 0;

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may start activities; the message's contents are ignored, and
     * any message leads to Dev27Activity.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // handleMessage为处理消息的方法
        @Override
        public void handleMessage(Message msg) {
            Intent i = new Intent(Dev26Activity.this, Dev27Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.d_left_in,
                    R.anim.d_left_out);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev26);
        ExitApplication.getInstanse().addActivity(this);

        // devType must be read before connect, because both connect and the async task only act
        // for types 3, 4 and 9.
        devType = AppStatus.getInstance().getDevType();
        initView();
        connect();
        //启动刷新进度条
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // progress starts at 0 and is incremented before each setProgress, so the bar shows 1
        // through 101; that is 101 passes of 200 ms, about 20.2 seconds, before the handler is
        // messaged. An interrupted sleep is only printed and the loop goes on.
        executor.submit(() -> {
            while (progress <= 100) {
                progress++;
                mRoundProgressBar.setProgress(progress);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Message message = handler.obtainMessage();
            handler.sendMessage(message);
        });
        // shutdown lets the one submitted task run to the end but accepts no further tasks.
        executor.shutdown();
    }


    /**
     * For any other device type nothing is sent and parment stays null. The access point comes
     * from the "APID" extra, defaulting to index 0, and the device is always index 0.
     */
    private void connect() {
        //发送请求
        if (devType == 4 || devType == 3 || devType == 9) {
            ap = DataController.getAp(getIntent().getIntExtra("APID", 0));
            mDevice = DataController.getDevice(0);
            // Only the SSID is passed through formEncode; the password from the "pwd" extra goes
            // into the body as given.
            String pwd, ssid = M4DeviceActivity.formEncode(ap.ssid);
            devicename = mDevice.name;
            // An open network sends encrypt=0 and reads no password.
            if (ap.encrypt.equals("no")) {
                parment = String.format("dhcp=1&wlan_mode=1&ssid=%s&encrypt=0&apply=Apply", ssid);
                new SaveStaTaskAsync().execute();
            } else {
                pwd = getIntent().getStringExtra("pwd");
                if (ap.encrypt.equals("WEP")) {
                    parment = String.format("dhcp=1&wlan_mode=1&ssid=%s&encrypt=1&auth_type=0&wepkey_value=%s&apply=Apply",
                            ssid, pwd);
                } else if (ap.encrypt.contains("WPA2")) {
                    int ciper = ap.wpa2_cipher.contains("aes") ? 2 : 1;
                    parment = String.format(Locale.getDefault(), "dhcp=1&wlan_mode=1&ssid=%s&encrypt=4&auth_type=0&wpa2ciphersuite=%d&psk_value=%s&apply=Apply",
                            ssid, ciper, pwd);
                } else {
                    // Every remaining encrypt value is treated as WPA: encrypt=2, with the cipher
                    // suite taken from wpa_cipher by the same "aes" rule.
                    int ciper = ap.wpa_cipher.contains("aes") ? 2 : 1;
                    parment = String.format(Locale.getDefault(), "dhcp=1&wlan_mode=1&ssid=%s&encrypt=2&auth_type=0&wpaciphersuite=%d&psk_value=%s&apply=Apply",
                            ssid, ciper, pwd);
                }

                new SaveStaTaskAsync().execute();
            }
        }


    }

    private void initView() {
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        Toolbar toolbar = findViewById(R.id.toolbar_26);
        setStatusBarColor(toolbar);
    }

    /**
     * Returns false for every key without calling the superclass, so the base class's key handling
     * is never reached from here, unlike Dev272Activity and Dev27Activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                int count = event.getRepeatCount(); // 是否长时间按下KEYCODE_BACK，count>0为是，0为否
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Posts parment to formAppSave at the IP of device 0 off the main thread; it checks the device
     * type again, and its result is discarded.
     */
    private class SaveStaTaskAsync extends AsyncTask<Object, Object, Object> {
        String strEntity = "";

        @Override
        protected Object doInBackground(Object... params) {
            if (devType == 4 || devType == 3 || devType == 9) {
                String url = String.format("http://%s/boafrm/formAppSave", DataController.getDevice(0).ip);
                AppClient.run_post(url, parment);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }


    /**
     * The three animation helpers act on Dev0Activity's static view flipper: left animations for
     * moving forward, right ones for going back, and clearanim removes both.
     */
    public void animationgoin() {
        Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_left_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_left_out);
    }

    public void animationback() {
        Dev0Activity.D_viewFlipper.setInAnimation(this, R.anim.d_right_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(this, R.anim.d_right_out);
    }

    public void clearanim() {
        Dev0Activity.D_viewFlipper.setInAnimation(null);
        Dev0Activity.D_viewFlipper.setOutAnimation(null);
    }

}
