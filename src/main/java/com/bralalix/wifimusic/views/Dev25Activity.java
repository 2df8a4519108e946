/*
 * Lists the Wi-Fi access points seen by the first discovered device and lets the user pick one for
 * it to join. On each resume and on refresh, for device types 3, 4 and 9 with a device list
 * present, a SanWifi task runs. It shows a loading dialog, tells the device over HTTP to start
 * scanning, waits three seconds, fetches the scan status and the AP list XML, and has
 * DataController parse the list. initView then rebuilds the list. An open AP gets a confirm
 * dialog. An encrypted one gets a password dialog, and the password is percent-encoded byte by
 * byte and passed with the AP position to Dev26Activity. The toolbar reopens Dev24Activity, and
 * key presses are swallowed.
 */
package com.bralalix.wifimusic.views;

import static com.bralalix.wifimusic.views.Dev0Activity.D_activityManager;
import static com.bralalix.wifimusic.views.Dev0Activity.D_viewFlipper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.adapter.Dev921APAdapter;
import com.bralalix.wifimusic.adapter.Dev921Adapter;
import com.bralalix.wifimusic.dual.AP;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.entity.Wifi;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.StringUtils;
import com.bralalix.wifimusic.widgets.InfoDialog;

import java.util.ArrayList;
import java.util.List;

public class Dev25Activity extends BaseActivity {
    private LinearLayout dev25_ll_refresh;
    Dev921Adapter adapter;
    Dev921APAdapter APadater;
    private ListView dev25_lv_wifi;
    public static List<Wifi> list = new ArrayList<>();
    private Dialog loadingDialog = null;
    private Toolbar toolbar_25;
    private TextView dev25_help;
    private com.bralalix.wifimusic.entity.Result result;
    /**
     * Screen size in pixels, read once in onCreate. Only width is used, to size the join dialog.
     */
    private int width;
    private int height;
    private EditText edittext;
    /**
     * Comes from AppStatus rather than from the launching intent. Only 3, 4 and 9 enable scanning
     * and selection.
     */
    private int devType;
    private Device mDevice;
    private AP ap;
    private Handler handler = new Handler();
    /**
     * List position of the last tapped row, sent to Dev26Activity as "APID".
     */
    private int itemId;
    String parment;
    String devicename = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.dev25);
        ExitApplication.getInstanse().addActivity(this);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）
        height = metric.heightPixels;  // 屏幕高度（像素）
        devType = AppStatus.getInstance().getDevType();
        result = (com.bralalix.wifimusic.entity.Result) SPUtils.getObject("RESULT_ENTITY");
        toolbar_25 = findViewById(R.id.toolbar_25);
        setStatusBarColor(toolbar_25);
    }

    @Override
    protected void onResume() {
        // Every resume, including the return from Dev26Activity or from a dialog, starts a new
        // scan.
        if (devType == 4 || devType == 3 || devType == 9) {
            if (DataController.mListOfDevice != null) {
                mDevice = DataController.getDevice(0);
                // A new task object is needed each time because an AsyncTask instance can only be
                // executed once.
                new SanWifi().execute();
            }
        }
        super.onResume();
    }

    /**
     * Runs after every completed scan rather than in onCreate. The refresh button, list and
     * listeners therefore exist only after the first scan finishes. Each call installs a new
     * Dev921APAdapter and binds the listeners again.
     */
    private void initView() {
        dev25_ll_refresh = findViewById(R.id.dev25_ll_refresh);
        dev25_lv_wifi = findViewById(R.id.dev25_lv_wifi);
        APadater = new Dev921APAdapter(Dev25Activity.this);
        dev25_lv_wifi.setAdapter(APadater);
        dev25_lv_wifi.setDividerHeight(0);//设置列表的间隔为0
        BindListener();
    }

    private void BindListener() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.d_bottom_in);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        final Dev25Activity activity = this;
        toolbar_25.setNavigationOnClickListener(view -> {
            // Starts a fresh Dev24Activity with devType as "d_type" instead of going back, because
            // Dev24 finished itself when it opened this page.
            Intent intent = new Intent(activity, Dev24Activity.class);
            intent.putExtra("d_type", devType);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.d_right_in, R.anim.d_right_out);
            activity.finish();
        });
        dev25_ll_refresh.setOnClickListener(v -> {
            if (devType == 4 || devType == 3 || devType == 9) {
                if (DataController.mListOfDevice != null) {
                    mDevice = DataController.getDevice(0);
                    new SanWifi().execute();
                }
            }
        });
        // The third lambda argument is the clicked position, despite its name. It indexes
        // DataController's AP list and becomes itemId.
        dev25_lv_wifi.setOnItemClickListener((adapterView, view, id, l) -> {
            itemId = (int) id;
            if (devType == 4 || devType == 3 || devType == 9) {
                APadater.setSelectItem(itemId);
                APadater.notifyDataSetInvalidated();
                ap = DataController.getAp((int) id);
                // The string "no" marks an open network. Any other value goes to the password
                // dialog.
                if (ap.encrypt.equals("no")) {
                    activity.showAskJoinDialog();
                } else {
                    activity.showEnterPasswdDialog();
                }
                // The SSID is saved as soon as a row is tapped, before the user confirms or
                // cancels.
                SPUtils.putString("Save_NETWORK_NAME", ap.ssid);
            }
        });
    }

    private void showAskJoinDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The dialog is the screen width minus 100 pixels wide and 600 pixels high. For example, a
        // 1080-pixel-wide screen gives 980.
        params.width = width - 100;
        params.height = 600;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // 设置窗口里的内容
        window.setContentView(R.layout.loading_dialog2);
        TextView textView1 = window.findViewById(R.id.dialog2_tv2);
        textView1.setText("”" + ap.ssid + "”?");
        final Dev25Activity activity = this;
        TextView btn_ok = window.findViewById(R.id.btn2_ok);
        btn_ok.setOnClickListener(v -> {
            // Open networks go to Dev26Activity with only the AP position and no "pwd" extra.
            Intent intent = new Intent(activity, Dev26Activity.class);
            if (devType == 4 || devType == 3 || devType == 9) {
                intent.putExtra("APID", itemId);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
            alertDialog.dismiss();
        });

        TextView btn_cancle = window.findViewById(R.id.btn2_cancel);
        btn_cancle.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

    }


    private void showEnterPasswdDialog() {
        // 先得到构造器
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.loading_dialog1);
        // Kept in a field so both button handlers can read the text and hide the keyboard from its
        // window token.
        edittext = window.findViewById(R.id.dialog1_et1);
        TextView textView1 = window.findViewById(R.id.dialog1_tv2);
        textView1.setText("”" + ap.ssid + "”?");
        final Dev25Activity activity = this;
        TextView btn_ok = window.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.edittext.getApplicationWindowToken(), 0); //强制隐藏键盘
            alertDialog.dismiss();
            String password = edittext.getText().toString();
            // A password that StringUtils.isBlank rejects goes to an InfoDialog first. Its
            // positive button reopens the password dialog, and its negative button connects with
            // that password anyway.
            if (StringUtils.isBlank(password)) {
                activity.showWifiConnectDialog(password);
            } else {
                activity.connectWifi(password);
            }
        });

        TextView btn_cancle = window.findViewById(R.id.btn_cancel);
        btn_cancle.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.edittext.getApplicationWindowToken(), 0); //强制隐藏键盘
            alertDialog.dismiss();
        });

        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditText take soft-keyboard input. The
        // toggle then forces the keyboard up.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void showWifiConnectDialog(String password) {
        final Dev25Activity activity = this;
        new InfoDialog().setNotCancelable().setPositiveButton(view -> activity.showEnterPasswdDialog())
                .setNegativeButton(view -> activity.connectWifi(password)).show(getSupportFragmentManager(), "InfoDialog");
    }


    private void connectWifi(String password) {
        StringBuilder mpassword = new StringBuilder();
        Intent intent = new Intent(this, Dev26Activity.class);
        if (devType == 4 || devType == 3 || devType == 9) {
            intent.putExtra("APID", itemId);
        }
        // 密码逐字节转为 %xx 形式
        byte[] ll = password.getBytes();
        // getBytes uses the platform default charset, and & 0xff turns negative bytes into 0 to
        // 255. Example: "ab1" becomes "%61%62%31", and the byte -61 becomes "%c3". An empty
        // password gives an empty string.
        for (int i = 0; i < ll.length; i++) {
            mpassword.append("%");
            mpassword.append(String.format("%02x", ll[i] & 0xff));
        }
        intent.putExtra("pwd", mpassword.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
    }

    private class SanWifi extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            String url;
            String response;
            DataController.apRemoveAll();
            // The device address comes from DataController.getDevice(0), set in onResume or on
            // refresh just before the task starts.
            url = String.format("http://%s/startscan.txt", mDevice.ip);
            response = AppClient.run_get(url);
            JLog.i(response);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            url = String.format("http://%s/scan_status.txt", mDevice.ip);
            response = AppClient.run_get(url);
            JLog.i(response);
            url = String.format("http://%s/aplist.xml", mDevice.ip);
            response = AppClient.run_get(url);
            JLog.i(response);
            // Fills the AP list in DataController that the item click reads through getAp.
            DataController.apListParser(response);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LayoutInflater inflater = LayoutInflater.from(Dev25Activity.this);
            View v = inflater.inflate(R.layout.loading_dialog, null);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
            ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
            TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
            spaceshipImage.startAnimation(AnimationUtils.loadAnimation(Dev25Activity.this, R.anim.load_animation));
            tipTextView.setText(Dev25Activity.this.getText(R.string.dev921_item_loadding).toString());
            loadingDialog = new Dialog(Dev25Activity.this,
                    R.style.loading_dialog);
            loadingDialog.setCancelable(false);// 不可以用“返回键”取消
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog is dismissed before initView, and the new adapter is built only after
            // parsing has finished.
            loadingDialog.dismiss();
            initView();
        }
    }

    // 不调用父类实现，按键（含返回键）在此页面不做处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    public void animationgoin() {

        D_viewFlipper.setInAnimation(this, R.anim.d_left_in);
        D_viewFlipper.setOutAnimation(this, R.anim.d_left_out);
    }

    public void animationback() {
        D_viewFlipper.setInAnimation(this, R.anim.d_right_in);
        D_viewFlipper.setOutAnimation(this, R.anim.d_right_out);
    }

    public void clearanim() {
        D_viewFlipper.setInAnimation(null);
        D_viewFlipper.setOutAnimation(null);
    }

}
