/*
 * Hosts two child activities in a ViewFlipper and, whenever the first page is shown on resume,
 * searches the Wi-Fi network for devices. disco_callback polls the discovery thread every 100 ms
 * on the main handler. When the thread ends, handler2 turns DataController's device list into
 * Device entries for the add-device list, may append one entry rebuilt from saved preferences, and
 * starts one firmware check per device. Each check fetches two firmware text files in parallel,
 * keeps the one with the higher version, and stores its key=value lines in DataController before
 * refreshing the list. The back key opens one of two exit dialogs, chosen by whether music is
 * playing.
 */
package com.bralalix.wifimusic.views;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.adapter.AddAdapter;
import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.entity.Result;
import com.bralalix.wifimusic.http.AppClient;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.util.JToast;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.StringUtils;
import com.bralalix.wifimusic.util.UIHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class MainActivity extends ActivityGroup {
    /**
     * Flipper page to show. onResume saves it before removing the views so the same page comes
     * back; a value of 0 also starts a new device search.
     */
    private int getDisplayedChild = 0;
    public LinearLayout main_layout;
    public static ViewFlipper viewFlipper;
    private ListView add_lv;
    private int width;
    private int height;
    public static LocalActivityManager activityManager;
    private Device mDevice;
    private AddAdapter adapter;
    private Toast toast;
    private DISCO disco;
    Result result;
    /**
     * Static reference set in onCreate; both exit dialogs set it to null before the process ends
     * or the activity finishes.
     */
    public static MainActivity installActivity;

    private Context mContext;
    private CompositeDisposable mDisposable;
    /**
     * Set when a check starts and cleared when a result is delivered; a zip combiner that runs
     * after it is cleared returns an empty string, which the subscriber ignores.
     */
    private boolean mCheckingForUpdates = false;
    private boolean mCheckingForUpdatesV2 = false;

    private Dialog loadingDialog;
    /**
     * Rebuilt from scratch on every handler2 message and handed to a new AddAdapter each time.
     */
    private List<Device> list = new ArrayList<Device>();
    private Handler handler = new Handler();
    /**
     * Re-posts itself on handler every 100 ms until the discovery thread has terminated, then
     * reports the outcome to handler2.
     */
    private Runnable disco_callback = new Runnable() {

        @Override
        public void run() {
            if (disco.getState() == Thread.State.TERMINATED) {
                disco.interrupt();
                try {
                    // The thread has already terminated here, so join returns at once.
                    disco.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Message 1 means at least one device was found, 2 means none.
                if (DataController.mListOfDevice.size() > 0) {
                    handler2.sendEmptyMessage(1);
                } else {
                    handler2.sendEmptyMessage(2);
                }


            } else {
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Bound to the main looper so its list and dialog work runs on the UI thread whichever thread
     * sends the message.
     */
    private Handler handler2 = new Handler(Looper.getMainLooper()) {

        /**
         * 处理从UI线程分发下来的Message
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            // Cleared before both branches, so message 2 shows an empty list.
            list.clear();
            if (msg.what == 1 && DataController.mListOfDevice.size() != 0) {
                System.out.println("设备的列表是：" + DataController.mListOfDevice.size());
                for (int i = 0; i < DataController.mListOfDevice.size(); i++) {

                    mDevice = DataController.getDevice(i);
                    String name = mDevice.name;
                    String fwver = mDevice.fwver;
                    String group = mDevice.group;
                    String ip = mDevice.ip;
                    String model = mDevice.model;
                    String pair = mDevice.pair;
                    String hwid = mDevice.hwid;
                    // The phone's current Wi-Fi is read once per device, so every entry gets the
                    // same SSID.
                    WifiManager wifiManager = (WifiManager) getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
                    // Android returns the SSID wrapped in double quotes when it is a UTF-8 name;
                    // dropping the first and last character turns "\"Home\"" into Home.
                    if (ssid != null && ssid.startsWith("\"")) ssid = ssid.substring(1, ssid.length() - 1);


                    Device entry = new Device();
                    entry.setName(name);
                    entry.setFwver(fwver);
                    entry.setGroup(group);
                    entry.setModel(model);
                    entry.setIp(ip);
                    entry.setPair(pair);
                    entry.setHwid(hwid);
                    entry.setSsid(ssid);
                    list.add(entry);
                    JLog.i("当前的机型是：" + entry.model);
                    // The model string decides the firmware family: a model containing "V2" uses
                    // the V2 check, any other model uses the M4 check. Each device starts its own
                    // pair of requests.
                    if (entry.model.contains("V2")) {
                        checkVersionV2();
                        JLog.i("进入V2机型。。。");
                    } else {
                        checkVersion();
                    }


                }
                String devicename = null;
                String ssidnames = null;
                // A saved entry is added only when SAVE_DVICE_TYPE1 is 1. Its default of 4 means
                // nothing is added when the key is absent.
                int savetype = SPUtils.getInt("SAVE_NETWORK_TYPE1", 0);
                int savedevice_type = SPUtils.getInt("SAVE_DVICE_TYPE1", 4);
                String sDevName = SPUtils.getString("SAVE_AREA_WIFI_DEVICENAME1");
                String sTime = SPUtils.getString("SAVE_DVICE_TYPE_TIME");
                if (savedevice_type == 1) {
                    // Type 1 takes the names from preferences, type 2 from the Result loaded in
                    // onCreate; any other type leaves both null.
                    if (savetype == 1) {
                        ssidnames = SPUtils.getString("SAVE_AREA_WIFI1");
                        devicename = sDevName;
                    } else if (savetype == 2) {
                        devicename = result.getDevicename();
                        ssidnames = result.getSsid();
                    }
                    Device entry = new Device();
                    entry.setName(devicename);
                    entry.setFwver("v1.1.0.38");
                    // Fixed marker values stand in for firmware and IP, and hwid carries the saved
                    // time string instead of a hardware id.
                    entry.setIp("GGMMMUSIC");
                    entry.setHwid(sTime);
                    entry.setSsid(ssidnames);
                    list.add(entry);
                }
                adapter = new AddAdapter(MainActivity.this, list);
                add_lv.setAdapter(adapter);
                // Closes the loading dialog opened by setdata; that dialog cannot be cancelled, so
                // this and the message-2 branch are the only ways it goes away.
                loadingDialog.dismiss();
            }


            if (msg.what == 2) {
                adapter = new AddAdapter(MainActivity.this, list);
                add_lv.setAdapter(adapter);
                loadingDialog.dismiss();
                JLog.i("对不起，没有设备");
                // The list is set to the empty adapter before the toast so entries from an earlier
                // search disappear.
                dialogshow();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are not built here; onResume builds them because it runs after onCreate and on
        // every return to the activity.
        setContentView(R.layout.main);

        installActivity = this;

        // Initialises DataController before any discovery uses its device list.
        DataController.init();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

        mContext = getApplicationContext();
        mDisposable = new CompositeDisposable();
        // Saved result used by handler2 when the saved network type is 2.
        result = (Result) SPUtils.getObject("RESULT_ENTITY");

    }

    /**
     * Page 0 is always an AddDeviceActivity view, whichever branch runs, and page 1 is
     * SettingActivity. add_lv is looked up inside page 0 so handler2 can fill it.
     */
    private void initView() {
        activityManager = getLocalActivityManager();
        int savedevice_type = SPUtils.getInt("SAVE_DVICE_TYPE", 1);
        if (savedevice_type == 3) {
            viewFlipper.addView(activityManager.startActivity("", new Intent(MainActivity.this,
                    AddDeviceActivity.class)).getDecorView(), 0);

        } else if (savedevice_type == 4) {
            viewFlipper.addView(activityManager.startActivity("", new Intent(MainActivity.this,
                    AddDeviceActivity.class)).getDecorView(), 0);

        } else {
            viewFlipper.addView(activityManager.startActivity("", new Intent(MainActivity.this,
                    AddDeviceActivity.class)).getDecorView(), 0);
        }
        viewFlipper.addView(activityManager.startActivity("setting", new Intent(MainActivity.this,
                SettingActivity.class)).getDecorView(), 1);
        viewFlipper.setDisplayedChild(getDisplayedChild);
        add_lv = (ListView) viewFlipper.getChildAt(0).findViewById(R.id.add_lv);


        // A new search starts only when page 0 is shown, so returning to the settings page does
        // not rescan.
        if (getDisplayedChild == 0) {
            setdata();
        }

        viewFlipper.setLongClickable(true);
    }

    @Override
    protected void onResume() {
        // The current page is saved first because removeAllViews resets the flipper and initView
        // adds fresh child views each time.
        getDisplayedChild = viewFlipper.getDisplayedChild();
        viewFlipper.removeAllViews();
        initView();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear disposes the pending firmware requests but keeps the container usable, so checks
        // started after the next onResume can still be added.
        mDisposable.clear();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled; repeated key events from holding the key are
        // ignored. Other keys and repeats also return false.
        if (event.getRepeatCount() == 0 && KeyEvent.KEYCODE_BACK == keyCode) {
            Boolean serviceRunning = UIHelper.isServiceRunning(MainActivity.this,
                    "com.bralalix.wifimusic.views.MusicService");
            if (serviceRunning) {
                // The playing dialog is shown only when the service is running and either local or
                // DLNA playback is active.
                if (MusicService.playing || MusicService.dlna_isplay) {
                    exit0();
                } else {
                    exit();
                }
            } else {
                exit();
            }
            // Reset on every back press, whichever dialog opens.
            SPUtils.putBoolean("already_tip", false);
        }
        return false;
    }

    // 退出程序
    private void exit() {
        final MainActivity installActivity = MainActivity.this;
        // The positive button has no listener, so it only dismisses the dialog. The negative
        // button cancels notification 123, stops the DLNA service and application, then ends the
        // process.
        new AlertDialog.Builder(MainActivity.this).setTitle("" + getText(R.string.app_exit_title))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getText(R.string.app_exit_negative).toString(), null)
                .setNegativeButton(getText(R.string.app_exit_positive).toString(), (dialog, which) -> {
                    ((NotificationManager) installActivity
                            .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(123);
                    MainActivity.installActivity = null;
                    UMusicDlnaService.getInstance(installActivity).stopService();
                    ExitApplication.getInstanse().exit();
                    System.exit(0);
                }).show();
    }

    private void exit0() {
        final MainActivity installActivity = MainActivity.this;
        // "Yes" only finishes this activity and leaves MusicService running. "No" stops it, pauses
        // a connected renderer, stops DLNA, and ends the process.
        new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.app_exit_title_play))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(getText(R.string.dev7_dialog_yes).toString(),
                        (dialog, which) -> {
                            MainActivity.installActivity = null;
                            installActivity.finish();
                        })
                .setNegativeButton(getText(R.string.dev7_dialog_no).toString(), (dialog, which) -> {
                    ((NotificationManager) installActivity
                            .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(123);
                    MainActivity.installActivity = null;
                    installActivity.stopService(new Intent(installActivity, MusicService.class));
                    installActivity.finish();

                    UMusicDlnaService instance = UMusicDlnaService.getInstance(null);
                    // The pause is sent only when a renderer is connected; the stored device is
                    // set back on it first.
                    if (instance.getMediaRenderer() != null) {
                        UIHelper.setMediaRenderer(installActivity.mContext, UIHelper.mDevTmp);
                        instance.getMediaController().pause();
                    }

                    UMusicDlnaService.getInstance(installActivity).stopService();

                    // The process is ended from a separate thread after 200 ms, so the click
                    // handler returns before System.exit runs.
                    new Thread(() -> {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        System.exit(0);
                    }).start();
                }).show();
    }

    private void setdata() {
        // Without Wi-Fi only a toast is shown; no dialog opens and handler2 is never called, so
        // the list keeps its current contents.
        if (NetworkHelper.isWiFiConnected(getApplicationContext())) {
            // Clears devices from the previous search so handler2 sees only this run's results.
            DataController.deviceRemoveAll();
            /* 加载对话框设置 */
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
            View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

            ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
            TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
            // 加载动画
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(MainActivity.this,
                    R.anim.load_animation);
            // 使用ImageView显示动画
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            tipTextView.setText(getText(R.string.adddevice_Searching));// 设置加载信息

            loadingDialog = new Dialog(MainActivity.this, R.style.loading_dialog);// 创建自定义样式dialog
            loadingDialog.setCancelable(false);// 不可以用“返回键”取消
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
            loadingDialog.show();

            // The callback passed here is the poller that waits for this thread to finish.
            disco = new DISCO(disco_callback);
            disco.init("GGMM", handler);
            disco.start();
        } else {
            JToast.showShort(MainActivity.this, getText(R.string.adddevice_nowifi));
        }
    }

    private void checkVersion() {
        mCheckingForUpdates = true;
        final String s = "http://www.firmware.example/assets/download/firmware/m/m4/FW_M4.txt";
        final String s2 = "http://dl.firmware.example/assets/download/firmware/m/m4/FW_M4.txt";
        // zip waits for both mirror fetches, which run on the io scheduler; if either throws, the
        // error handler only logs and nothing is stored. There is no observeOn to the main thread,
        // so the subscriber runs on a background thread.
        mDisposable.add(Observable.zip(
                Observable.just(s).observeOn(Schedulers.io()).map(AppClient::run_get),
                Observable.just(s2).observeOn(Schedulers.io()).map(AppClient::run_get), (s1, s22) -> {
                    JLog.i("s: " + s1);
                    JLog.i("s2: " + s22);
                    if (mCheckingForUpdates) {
                        final int value1 = DataController.valueOfFw(DataController.getVersion(s1));
                        final int value2 = DataController.valueOfFw(DataController.getVersion(s22));
                        // A strictly higher value picks the first mirror; ties go to the second,
                        // so values 5 and 5 return s22.
                        if (value1 > value2) {
                            return s1;
                        } else {
                            return s22;
                        }
                    }
                    return "";
                })
                .subscribe(s1 -> {
                    mCheckingForUpdates = false;
                    if (StringUtils.isNotEmpty(s1)) {
                        judgeVersion(s1, 1); // M4
                    }
                }, throwable -> {
                    JLog.e(throwable.getMessage());
                })
        );


    }


    private void checkVersionV2() {
        mCheckingForUpdatesV2 = true;
        final String k = "http://www.firmware.example/assets/download/firmware/m/m4_v2/FW_M4_V2.txt";
        final String k2 = "http://dl.firmware.example/assets/download/firmware/m/m4_v2/FW_M4_V2.txt";
        // Same zip-and-compare flow as checkVersion, using the V2 files and its own flag; results
        // are stored as firmware type 2.
        mDisposable.add(Observable.zip(
                Observable.just(k).observeOn(Schedulers.io()).map(AppClient::run_get),
                Observable.just(k2).observeOn(Schedulers.io()).map(AppClient::run_get), (s1, s22) -> {
                    JLog.i("v2 s: " + s1);
                    JLog.i("v2 s2: " + s22);
                    if (mCheckingForUpdatesV2) {
                        final int value1 = DataController.valueOfFw(DataController.getVersion(s1));
                        final int value2 = DataController.valueOfFw(DataController.getVersion(s22));
                        if (value1 > value2) {
                            return s1;
                        } else {
                            return s22;
                        }
                    }
                    return "";
                })
                .subscribe(s1 -> {
                    mCheckingForUpdatesV2 = false;
                    if (StringUtils.isNotEmpty(s1)) {
                        judgeVersion(s1, 2);
                    }
                }, throwable -> {
                    JLog.e(throwable.getMessage());
                })
        );
    }


    /**
     * Reads sMsg as key=value lines and splits each at the first '=', so "url=a=b" gives the key
     * url and the value a=b. Lines without '=' are skipped, and a later duplicate key overwrites
     * an earlier one. Type 1 fills the M4 fields and any other type fills the fields ending in 01.
     */
    private void judgeVersion(String sMsg, int fwType) {
        Scanner scan = new Scanner(sMsg);
        String sLine = null;
        while (scan.hasNextLine()) {
            sLine = scan.nextLine();
            int pos = sLine.indexOf('=');
            if (pos < 0) {
                continue;
            }
            String k = sLine.substring(0, pos);
            String v = sLine.substring(pos + 1);

            if (k.equals("fw_version")) {
                if (1 == fwType) {
                    DataController.mLatestFwVer = v;
                    JLog.i(DataController.mLatestFwVer);
                } else {
                    DataController.mLatestFwVer01 = v;
                    JLog.i("DataController.mLatestFwVer01是: " + DataController.mLatestFwVer01);
                }
            } else if (k.equals("url")) {
                if (1 == fwType) {
                    DataController.mLatestFwUrl = v;
                    JLog.i(DataController.mLatestFwUrl);
                } else {
                    DataController.mLatestFwUrl01 = v;
                    JLog.i("DataController.mLatestFwUrl01是: " + DataController.mLatestFwUrl01);
                }
            }
        }
        scan.close();
        // Called from a background thread, so the refresh is posted to the UI thread. It runs
        // after handleMessage has returned, by which point adapter has been assigned.
        runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    protected void dialogshow() {
        toast = Toast.makeText(MainActivity.this, getText(R.string.adddevice_nodevice), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
