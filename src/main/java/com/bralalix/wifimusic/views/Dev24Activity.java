/*
 * Lets the user finish device setup in one of two ways for the device type passed as "d_type". The
 * Wi-Fi mode button scans the local network for devices. The device mode button saves the device
 * type and network type 2 to preferences and leaves the setup pages. A scan shows a non-cancelable
 * loading dialog and starts a DISCO thread with a callback runnable. Once that runnable runs, it
 * re-posts itself on the main-thread handler until the thread has terminated, then messages the
 * handler, which dismisses the dialog and replaces this page with Dev25Activity. Unlike Dev23, the
 * listeners here launch activities directly instead of adding views to the flipper.
 */
package com.bralalix.wifimusic.views;

import static com.bralalix.wifimusic.views.Dev0Activity.D_viewFlipper;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.NetworkHelper;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.JToast;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.StringUtils;

public class Dev24Activity extends BaseActivity {
    private Toolbar toolbar_24;
    private Button dev24_wifi;
    private Button dev24_device;
    /**
     * Only selects the image set in initView. Missing extras leave 0, which uses the m9 images.
     */
    private int d_type = 0;
    private Dialog loadingDialog = null;
    private ImageView dev24_image1;
    private ImageView dev24_image2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev24);
        ExitApplication.getInstanse().addActivity(this);
        initView();
    }

    private void initView() {
        d_type = getIntent().getIntExtra("d_type", 0);
        toolbar_24 = findViewById(R.id.toolbar_24);
        dev24_wifi = findViewById(R.id.dev24_wifi);
        dev24_device = findViewById(R.id.dev24_device);
        dev24_image1 = findViewById(R.id.dev24_image1);
        dev24_image2 = findViewById(R.id.dev24_image2);
        setStatusBarColor(toolbar_24);
        BindListener();
        // Types 3 and 4 have their own images. Any other value, including 0, uses the m9 pair.
        if (d_type == 3) {
            dev24_image1.setImageResource(R.drawable.icon_wifimode_m3);
            dev24_image2.setImageResource(R.drawable.icon_mode_m3);
        } else if (d_type == 4) {
            dev24_image1.setImageResource(R.drawable.icon_wifimode_m4);
            dev24_image2.setImageResource(R.drawable.icon_mode_m4);
        } else {
            dev24_image1.setImageResource(R.drawable.icon_wifimode_m9);
            dev24_image2.setImageResource(R.drawable.icon_mode_m9);
        }
    }

    private void BindListener() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.d_bottom_in);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        final Dev24Activity activity=this;
        // Goes back first, then overrides the transition with the right-slide pair, matching the
        // back animation used on the flipper pages.
        toolbar_24.setNavigationOnClickListener(v -> {
            activity.onBackPressed();
            activity.overridePendingTransition(R.anim.d_right_in,R.anim.d_right_out);
        });
        dev24_wifi.setOnClickListener(v -> {
            activity.scanDevices();
        });
        dev24_device.setOnClickListener(v -> {
            // Types 3, 4 and 9 store their own type. Any other type writes nothing. Every stored
            // case sets network type 2.
            int devicetype = AppStatus.getInstance().getDevType();
            if (devicetype == 4) {
                SPUtils.putInt("SAVE_DVICE_TYPE", 4);
                SPUtils.putInt("SAVE_NETWORK_TYPE", 2);
            }
            if (devicetype == 3) {
                SPUtils.putInt("SAVE_DVICE_TYPE", 3);
                SPUtils.putInt("SAVE_NETWORK_TYPE", 2);
            }
            if (devicetype == 9) {
                SPUtils.putInt("SAVE_DVICE_TYPE", 9);
                SPUtils.putInt("SAVE_NETWORK_TYPE", 2);
            }
            // Runs before the next screen is chosen. Each setup page registers itself with
            // ExitApplication in onCreate, this one included.
            ExitApplication.getInstanse().exit();
            // The flag defaults to false. On the first completion the user goes to
            // MusicPlayActivity and the flag is set to true. On later completions installActivity
            // is finished if present, and Dev271Activity opens instead.
            boolean is_set=SPUtils.getBoolean("SAVE_IS_SET_OK",false);
            if(is_set){
                if (MainActivity.installActivity != null) {
                    MainActivity.installActivity.finish();
                }
                Intent intent = new Intent(activity, Dev271Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.d_left_in,R.anim.d_left_out);
            }else {
                SPUtils.putBoolean("SAVE_IS_SET_OK",true);
                activity.startActivity(new Intent(activity, MusicPlayActivity.class));
            }
        });
    }

    /**
     * DataController.init runs even when there is no Wi-Fi. The device list is only cleared when a
     * scan will actually start, so discovery results replace the old ones. Without Wi-Fi, the
     * toast shows NetworkHelper's last error message, or a generic string when that message is
     * empty.
     */
    private void scanDevices() {
        DataController.init();
        if (NetworkHelper.isWiFiConnected(getApplicationContext())) {
            DataController.deviceRemoveAll();
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.loading_dialog, null);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
            ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
            TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
            spaceshipImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.load_animation));
            tipTextView.setText(getString(R.string.music_all_scan_loadding));
            loadingDialog = new Dialog(this, R.style.loading_dialog);
            loadingDialog.setCancelable(false);// 不可以用“返回键”取消
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            loadingDialog.show();
            // The dialog is created and shown before the thread starts, because the handler
            // dismisses loadingDialog when discovery ends. A new DISCO is built for every scan,
            // and the callback reads this field.
            disco = new DISCO(disco_callback);
            disco.init("GGMM", handler);
            disco.start();

        } else {
            String net_error_msg = NetworkHelper.mErrorMessage;
            if (StringUtils.isEmpty(net_error_msg)) {
                net_error_msg = getString(R.string.phone_net_unavailable);
            }
            JToast.showShort(this, net_error_msg);
        }
    }

    private DISCO disco;
    private Runnable disco_callback = new Runnable() {
        @Override
        public void run() {
            // Only a terminated thread ends the polling. interrupt has no effect on a finished
            // thread, and join returns at once.
            if (disco.getState() == Thread.State.TERMINATED) {
                System.out.println("disco_callback done");
                disco.interrupt();
                try {
                    disco.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Both branches send message 0, so Dev25Activity opens whether or not a device
                // list exists.
                if (DataController.mListOfDevice != null) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                System.out.println("disco_callback...");
                // Until the thread terminates, the runnable checks again about every 10 ms on the
                // main looper.
                handler.postDelayed(this, 10);
            }
        }
    };

    /**
     * Bound to the main looper, so the dialog and navigation calls run on the UI thread even when
     * triggered from the discovery callback. Any message dismisses the dialog, which assumes
     * scanDevices has already created it, and replaces this page with Dev25.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            Intent intent = new Intent(Dev24Activity.this, Dev25Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.d_left_in,R.anim.d_left_out);
            // Finishing removes this page from the back stack. Dev25Activity's toolbar relaunches
            // Dev24Activity itself with the device type.
            Dev24Activity.this.finish();
        }
    };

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
