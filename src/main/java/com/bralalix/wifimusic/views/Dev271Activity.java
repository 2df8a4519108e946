/*
 * Final step after the blue indicator was chosen: it shows an instruction line ending in an inline
 * icon and, on confirm, saves the device's type, network type, key and name to preferences, opens
 * MusicPlayActivity and calls ExitApplication's exit. The toolbar's back arrow returns to
 * Dev27Activity. Unlike Dev26Activity and Dev27Activity, onCreate does not register this activity
 * with ExitApplication.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.SPUtils;

public class Dev271Activity extends BaseActivity {
    private TextView dev271_step1;
    private Button dev271_ok;
    private Toolbar mToolbar;
    private ImageView dev271_device;
    private int devType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev271);
        devType = AppStatus.getInstance().getDevType();
        initview();
    }

    private void initview() {
        dev271_device = (ImageView) findViewById(R.id.dev271_device);
        // All three branches set the same drawable, so the picture is the same for every device
        // type.
        if (devType == 3) {
            dev271_device.setImageResource(R.drawable.icon_dev271_mx);
        } else if (devType == 4) {
            dev271_device.setImageResource(R.drawable.icon_dev271_mx);
        } else {
            dev271_device.setImageResource(R.drawable.icon_dev271_mx);
        }

        mToolbar = findViewById(R.id.toolbar_271);
        setStatusBarColor(mToolbar);

        dev271_ok = (Button) findViewById(R.id.dev271_ok);

        dev271_step1 = (TextView) findViewById(R.id.dev271_step1);
        String text = this.getString(R.string.dev271_textview1);
        // The appended " icon" is five characters, and the span covers only the last four. For
        // example, "Tap" becomes "Tap icon" (length 8), and the span runs from 4 to 8 over "icon",
        // leaving the space as text.
        String one = text + " icon";
        SpannableString ss = new SpannableString(one);
        // Replace the trailing " icon" placeholder with the AirPlay icon
        Drawable bitmap = getResources().getDrawable(R.drawable.ic_airplay);
        // A Drawable's bounds start empty, so without setBounds the ImageSpan would draw nothing;
        // intrinsic size keeps the icon at its natural dimensions.
        bitmap.setBounds(0, 0, bitmap.getIntrinsicWidth(),
                bitmap.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(bitmap, ImageSpan.ALIGN_BOTTOM);
        ss.setSpan(span, one.length() - 4, one.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        dev271_step1.setText(ss);

        BindListener();
    }

    private void BindListener() {
        // Back starts a new Dev27Activity without CLEAR_TOP and uses the right-side animations
        // that mark backward movement.
        mToolbar.setNavigationOnClickListener(v -> {
            Intent i = new Intent(Dev271Activity.this, Dev27Activity.class);
            startActivity(i);
            overridePendingTransition(R.anim.d_right_in, R.anim.d_right_out);
        });
        dev271_ok.setOnClickListener(v -> {
            // The type is read again from AppStatus at click time rather than from the devType
            // field; 3 and 4 store their own number, and any other value stores 9.
            int type = AppStatus.getInstance().getDevType();
            if (type == 3) {
                Device device = DataController.getDevice(0);
                SPUtils.putInt("SAVE_DVICE_TYPE", 3);
                SPUtils.putInt("SAVE_NETWORK_TYPE", 0x02);
                // Concatenating with "" turns a null psk_value into the string "null" instead of
                // storing null.
                SPUtils.putString("GGMM_M4", "" + device.psk_value);
                SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME", device.name);

            } else if (type == 4) {
                Device device = DataController.getDevice(0);
                SPUtils.putInt("SAVE_DVICE_TYPE", 4);
                SPUtils.putInt("SAVE_NETWORK_TYPE", 0x02);
                SPUtils.putString("GGMM_M4", "" + device.psk_value);
                SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME", device.name);
            } else {
                Device device = DataController.getDevice(0);
                SPUtils.putInt("SAVE_DVICE_TYPE", 9);
                SPUtils.putInt("SAVE_NETWORK_TYPE", 0x02);
                SPUtils.putString("GGMM_M4", "" + device.psk_value);
                SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME", device.name);
            }

            // MusicPlayActivity is started before exit is called, so the new screen is already
            // requested when ExitApplication closes the activities it tracks.
            Intent i = new Intent(Dev271Activity.this, MusicPlayActivity.class);
            startActivity(i);

            ExitApplication.getInstanse().exit();
        });
    }

    /**
     * Returns false without calling the superclass, so none of the base class's key handling runs
     * from here.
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
     * Set or clear the in and out animations of Dev0Activity's static view flipper: left for
     * forward, right for back.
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
