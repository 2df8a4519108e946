/*
 * Screen where the user types or picks a name for the speaker and sends it to the device before
 * moving on in setup. For device types 3 and 4 it uses the shared device from DataController,
 * fetches that device's config.xml on a background HTTP thread that http_callback polls, and on
 * Next posts the name to the device's formAppSave address through SaveAsync. For other types it
 * posts the name to speaker.cgi at a fixed address through taskAsync, then reads config.xml again
 * and stores the parsed Result under "RESULT_ENTITY". Both tasks read the parment body and share
 * the dialog field, and on success both call setIntent, which picks the next screen by net_type.
 * An unchanged name skips the request.
 */
package com.bralalix.wifimusic.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.dual.XML;
import com.bralalix.wifimusic.entity.Result;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.http.HTTP;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.UIHelper;

import java.net.HttpURLConnection;

public class Dev91Activity extends BaseActivity {
    private TextView dev91_return, dev91_next;
    private EditText dev91_edit;
    private Button dev91_btn;
    private TextView dev91_cenal, dev91_title;
    private LinearLayout dev91_text_line;
    private TextView dev91_text_keting, dev91_text_woshi, dev91_text_chufang,
            dev91_text_office, dev91_text_shufang;
    /**
     * Read from the "net_type" intent extra, default 0; setIntent sends 1 to Dev921Activity and
     * any other value to Dev911Activity.
     */
    private int net_type;
    /**
     * Last saved config, read in onCreate; its device name is shown and compared on Next when
     * devType is neither 3 nor 4.
     */
    Result result;
    private ProgressDialog dlgWait = null;

    /**
     * Shared by taskAsync and SaveAsync: each creates it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    ProgressDialog dialog = null;
    /**
     * Request body built by the Next handler and read by whichever task runs; set back to "" after
     * a successful save.
     */
    public String parment = "";

    private HTTP http;
    private Device mDevice;
    private Handler handler = new Handler();
    /**
     * Runs on handler. While the HTTP thread is still alive it posts itself again 100 later, so it
     * keeps checking until the thread ends, then picks the success or failure path by response
     * code.
     */
    private Runnable http_callback = new Runnable() {
        @Override
        public void run() {
            if (http.getState() == Thread.State.TERMINATED) {
                http.interrupt();
                try {
                    // The thread has already terminated here, so join returns at once.
                    http.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (dlgWait != null) {
                    dlgWait.dismiss();
                    dlgWait = null;
                }

                // Only a 200 response reaches the success path; every other code goes to
                // http_fail_callback.
                if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    http_success_callback();
                } else {
                    http_fail_callback();
                }
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Set from AppStatus in onCreate; 3 and 4 choose the shared-device path in initView and on
     * Next.
     */
    int devType;
    Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev91);
        ExitApplication.getInstanse().addActivity(this);
        // devType and result are read before initView, because initView branches on devType and
        // fills the name from result.
        devType = AppStatus.getInstance().getDevType();
        result = (Result) SPUtils.getObject("RESULT_ENTITY");

        initView();
    }


    /**
     * Returns false for every key without calling the superclass, so this method handles no key
     * press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    void get_config() {
        if (mDevice == null) return;
        String url = String.format("http://%s/config.xml", mDevice.ip);
        http = new HTTP(http_callback);
        http.get(url, 5000, handler);
        http.start();
    }

    /**
     * The reply is parsed as XML and def_ssid is copied to the device only when the tag is
     * present. mDevice is non-null here, since get_config returns early without it.
     */
    private void http_success_callback() {
        String xml = http.getResponseData();
        String ssid;

        XML xml_obj = new XML(xml);
        ssid = xml_obj.getVal("def_ssid");
        if (ssid != null)
            mDevice.def_ssid = ssid;


    }

    private void http_fail_callback() {

    }

    private void initView() {
        Intent intent = getIntent();
        net_type = intent.getIntExtra("net_type", 0);
        // The edit field is looked up first because every branch below fills it.
        dev91_edit = (EditText) findViewById(R.id.dev91_edit);
        // Types 4 and 3 take the same path: the name comes from the shared device, with "GGMM"
        // when there is none, and its config is fetched at once when there is a device.
        if (devType == 4) {
            mDevice = DataController.mDevice;
            if (mDevice != null) {
                dev91_edit.setText("" + mDevice.name);
            } else {
                dev91_edit.setText("GGMM");
            }

            get_config();
        } else if (devType == 3) {
            mDevice = DataController.mDevice;
            if (mDevice != null) {
                dev91_edit.setText("" + mDevice.name);
            } else {
                dev91_edit.setText("GGMM");
            }

            get_config();
        } else {
            // Prefills the last saved device name, or leaves the field empty when nothing was
            // saved.
            dev91_edit.setText(result != null ? result.getDevicename() : "");
        }

        dev91_return = (TextView) findViewById(R.id.dev91_return);
        dev91_next = (TextView) findViewById(R.id.dev91_next);
        dev91_btn = (Button) findViewById(R.id.dev91_btn);
        dev91_cenal = (TextView) findViewById(R.id.dev91_cenal);
        dev91_text_line = (LinearLayout) findViewById(R.id.dev91_text_line);// 常用设备名称列表
        // Each of the five preset labels gets its own textListener, which decides by view id which
        // label was tapped.
        dev91_text_keting = (TextView) findViewById(R.id.dev91_text_keting);
        dev91_text_keting.setOnClickListener(new textListener());
        dev91_text_woshi = (TextView) findViewById(R.id.dev91_text_woshi);
        dev91_text_woshi.setOnClickListener(new textListener());
        dev91_text_chufang = (TextView) findViewById(R.id.dev91_text_chufang);
        dev91_text_chufang.setOnClickListener(new textListener());
        dev91_text_office = (TextView) findViewById(R.id.dev91_text_office);
        dev91_text_office.setOnClickListener(new textListener());
        dev91_text_shufang = (TextView) findViewById(R.id.dev91_text_shufang);
        dev91_text_shufang.setOnClickListener(new textListener());
        dev91_title = (TextView) findViewById(R.id.dev91_title);
        // Called last because it sets listeners on views found above.
        BindListener();
    }

    private void BindListener() {
        dev91_return.setOnClickListener(v -> {
            finish();
            overridePendingTransition(R.anim.d_right_in,
                    R.anim.d_right_out);
        });
        // The trimmed text is the name to send; an empty name only shows a toast and sends
        // nothing.
        dev91_next.setOnClickListener(v -> {
            String device_sid = dev91_edit.getText().toString().trim();
            if (device_sid.equals("")) {
                UIHelper.showCenterToast(Dev91Activity.this, getText(R.string.dev91_edit_title).toString());
            } else {
                if (devType == 4 || devType == 3) {
                    // An unchanged name needs no request, so the flow goes straight to the next
                    // screen.
                    if (mDevice != null && device_sid.equals(mDevice.name)) {
                        setIntent();
                    } else {
                        try {
                            // Body is "device_name=<name>&apply=Apply" with the name form-encoded.
                            // For example "Living Room" gives
                            // "device_name=Living+Room&apply=Apply".
                            parment = String.format("device_name=%s&", M4DeviceActivity.formEncode(device_sid));
                            parment += "apply=Apply";
                            parment = parment.replace(" ", "+");
                            new SaveAsync().execute();
                        } catch (Exception e) {
                            JLog.e(e.getMessage());
                        }
                    }
                } else {
                    // Same rule for other types, compared against the saved Result rather than the
                    // device.
                    if (result != null && device_sid.equals(result.getDevicename())) {// 和上次填的相同
                        setIntent();
                    } else {
                        try {
                            // The name is form-encoded from its UTF-8 bytes, so "é" (C3 A9)
                            // becomes "%C3%A9" and "&" becomes "%26".
                            parment = "speaker="
                                    + M4DeviceActivity.formEncode(device_sid);
                            parment = parment
                                    .replace(" ", "+");

                            // The trimmed name, as sent, is searched for in the speaker's reply.
                            new taskAsync().execute(device_sid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // The preset name list is shown by this button and hidden by dev91_cenal.
        dev91_btn.setOnClickListener(v -> dev91_text_line.setVisibility(View.VISIBLE));

        dev91_cenal.setOnClickListener(v -> dev91_text_line.setVisibility(View.GONE));
    }

    /**
     * Both targets are started with FLAG_ACTIVITY_CLEAR_TOP and the same slide-left animation.
     */
    public void setIntent() {
        if (net_type == 1) {
            Intent intent = new Intent(Dev91Activity.this, Dev921Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
        } else {
            Intent intent = new Intent(Dev91Activity.this, Dev911Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
        }
    }

    /**
     * Sets slide-left animations on the static view flipper in Dev0Activity; animationback sets
     * the slide-right pair and clearanim removes both.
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

    /**
     * Copies the tapped label's text into the name field and gives that label the icon_dev_name_bg
     * background, resetting the other four to bg_white1, so one preset is highlighted at a time.
     */
    private class textListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dev91_text_keting:
                    dev91_edit.setText(dev91_text_keting.getText());
                    dev91_text_keting
                            .setBackgroundResource(R.drawable.icon_dev_name_bg);
                    dev91_text_woshi.setBackgroundResource(R.color.bg_white1);
                    dev91_text_chufang.setBackgroundResource(R.color.bg_white1);
                    dev91_text_office.setBackgroundResource(R.color.bg_white1);
                    dev91_text_shufang.setBackgroundResource(R.color.bg_white1);
                    break;
                case R.id.dev91_text_woshi:
                    dev91_edit.setText(dev91_text_woshi.getText());
                    dev91_text_keting.setBackgroundResource(R.color.bg_white1);
                    dev91_text_woshi
                            .setBackgroundResource(R.drawable.icon_dev_name_bg);
                    dev91_text_chufang.setBackgroundResource(R.color.bg_white1);
                    dev91_text_office.setBackgroundResource(R.color.bg_white1);
                    dev91_text_shufang.setBackgroundResource(R.color.bg_white1);
                    break;
                case R.id.dev91_text_chufang:
                    dev91_edit.setText(dev91_text_chufang.getText());
                    dev91_text_keting.setBackgroundResource(R.color.bg_white1);
                    dev91_text_woshi.setBackgroundResource(R.color.bg_white1);
                    dev91_text_chufang
                            .setBackgroundResource(R.drawable.icon_dev_name_bg);
                    dev91_text_office.setBackgroundResource(R.color.bg_white1);
                    dev91_text_shufang.setBackgroundResource(R.color.bg_white1);
                    break;
                case R.id.dev91_text_office:
                    dev91_edit.setText(dev91_text_office.getText());
                    dev91_text_keting.setBackgroundResource(R.color.bg_white1);
                    dev91_text_woshi.setBackgroundResource(R.color.bg_white1);
                    dev91_text_chufang.setBackgroundResource(R.color.bg_white1);
                    dev91_text_office
                            .setBackgroundResource(R.drawable.icon_dev_name_bg);
                    dev91_text_shufang.setBackgroundResource(R.color.bg_white1);
                    break;
                case R.id.dev91_text_shufang:
                    dev91_edit.setText(dev91_text_shufang.getText());
                    dev91_text_keting.setBackgroundResource(R.color.bg_white1);
                    dev91_text_woshi.setBackgroundResource(R.color.bg_white1);
                    dev91_text_chufang.setBackgroundResource(R.color.bg_white1);
                    dev91_text_office.setBackgroundResource(R.color.bg_white1);
                    dev91_text_shufang
                            .setBackgroundResource(R.drawable.icon_dev_name_bg);
                    break;
            }
        }
    }


    /**
     * Takes the trimmed name as its only parameter and posts the body in parment; strEntity tells
     * onPostExecute whether to move on.
     */
    private class taskAsync extends AsyncTask<String, Object, Object> {
        /**
         * Holds the reply text; an empty value after doInBackground means the name was not
         * applied.
         */
        String strEntity = "";

        @Override
        protected Object doInBackground(String... urlString) {
            strEntity = AppClient.appHttpURLConnectionPost(
                    "http://192.168.78.1" + "/speaker.cgi", parment);
            // The speaker call counts as applied only if the reply contains the gateway page text
            // or the trimmed name; otherwise strEntity is cleared, so onPostExecute stays on this
            // screen.
            if (strEntity.contains("Connect Wireless Home Gateway")
                    || strEntity.contains(urlString[0])) {
                String config = AppClient
                        .appHttpURLConnectionGet("http://192.168.78.1/config.xml");
                // The config is read as newline-separated key=value lines in a fixed order of
                // twelve. The position picks the field and the key text is ignored. "op_mode=2"
                // splits to ["op_mode","2"] and gives 2, while "ssid=" splits to ["ssid"] because
                // trailing empty strings are dropped, so length 1 gives "".
                if (!config.equals("")) {
                    Result result = new Result();
                    String[] temp = config.split("\n");
                    String[] fw_version = temp[0].split("=");
                    result
                            .setFw_version(fw_version.length == 1 ? ""
                                    : fw_version[1]);
                    String[] op_mode = temp[1].split("=");
                    result.setOp_mode(op_mode.length == 1 ? 0
                            : Integer.parseInt(op_mode[1]));
                    String[] ssid = temp[2].split("=");
                    result.setSsid(ssid.length == 1 ? "" : ssid[1]);
                    String[] security = temp[3].split("=");
                    result.setSecurity(security.length == 1 ? 0 : Integer
                            .parseInt(security[1]));
                    String[] pairwise = temp[4].split("=");
                    result.setPairwise(pairwise.length == 1 ? 0 : Integer
                            .parseInt(pairwise[1]));
                    String[] group = temp[5].split("=");
                    result.setGroup(group.length == 1 ? 0 : Integer
                            .parseInt(group[1]));
                    String[] key = temp[6].split("=");
                    result.setKey(key.length == 1 ? "" : key[1]);
                    String[] devicename = temp[7].split("=");
                    result.setDevicename(devicename.length == 1 ? ""
                            : devicename[1]);
                    String[] no_gateway = temp[8].split("=");
                    result.setNo_gateway(no_gateway.length == 1 ? 0 : Integer
                            .parseInt(no_gateway[1]));
                    String[] default_ssid = temp[9].split("=");
                    result.setDefault_ssid(default_ssid.length == 1 ? ""
                            : default_ssid[1]);
                    String[] station_state = temp[10].split("=");
                    result.setStation_state(station_state.length == 1 ? 0
                            : Integer.parseInt(station_state[1]));
                    String[] station_bssid = temp[11].split("=");
                    result.setStation_bssid(station_bssid.length == 1 ? ""
                            : station_bssid[1]);
                    // Stored under the key onCreate reads, so the next visit prefills and compares
                    // against this device name.
                    SPUtils.putObject("RESULT_ENTITY", result);
                }
            } else {
                strEntity = "";
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // The wait dialog can be cancelled by the user; the task keeps running and
            // onPostExecute still dismisses it.
            dialog = ProgressDialog.show(Dev91Activity.this, null, "", true,
                    true);
            dialog.setCancelable(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // After a failed apply the user stays on this screen and parment keeps its last value.
            if (strEntity.equals("")) {
                return;
            }
            parment = "";
            setIntent();
        }

    }


    /**
     * result keeps the status code from run_post. It stays 0 when there is no device, so the
     * HTTP_OK check fails and the screen does not change.
     */
    private class SaveAsync extends AsyncTask<Object, Object, Object> {
        int result = 0;

        @Override
        protected Object doInBackground(Object... objects) {
            if (mDevice != null) {
                String url = String.format("http://%s/boafrm/formAppSave", mDevice.ip);
                result = AppClient.run_post(url, parment);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(Dev91Activity.this, null, "", true,
                    true);
            dialog.setCancelable(true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object objects) {
            super.onPostExecute(objects);
            dialog.dismiss();
            // Any code other than 200 leaves the user on this screen with parment unchanged.
            if (result != HttpURLConnection.HTTP_OK) {
                return;
            }
            parment = "";
            setIntent();
        }
    }


}
