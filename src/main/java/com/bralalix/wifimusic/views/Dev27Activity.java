/*
 * Asks which indicator the device shows: tapping the blue still image opens Dev271Activity, and
 * tapping the animated red image opens Dev272Activity. onCreate registers the activity with
 * ExitApplication, and initView then picks the second text line and both images by device type 3,
 * 4 or any other. Both choices move forward with CLEAR_TOP and left animations.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;

public class Dev27Activity extends BaseActivity {
    private ImageView dev27_blue, dev27_red;
    private int devType;
    private TextView dev27_textview2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev27);
        // Registering here lets a later ExitApplication exit, such as the one in Dev271Activity,
        // close this screen too.
        ExitApplication.getInstanse().addActivity(this);
        devType = AppStatus.getInstance().getDevType();
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar_27);
        setStatusBarColor(toolbar);

        dev27_blue = (ImageView) findViewById(R.id.dev27_blue);
        dev27_red = (ImageView) findViewById(R.id.dev27_red);
        dev27_textview2 = (TextView) findViewById(R.id.dev27_textview2);
        BindListener();
        // Each branch casts its red drawable to AnimationDrawable, so those resources must be
        // animation lists or the cast throws. start is called after the drawable is attached so
        // the frames begin cycling at once.
        if (devType == 3) {
            dev27_textview2.setText(getText(R.string.dev27_textview2_m3));
            dev27_blue.setImageResource(R.drawable.icon_lan_yx);
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.icon_hon_gif_m3);
            dev27_red.setImageDrawable(animationDrawable);
            animationDrawable.start();
        } else if (devType == 4) {
            dev27_textview2.setText(getText(R.string.dev27_textview2_m4));
            dev27_blue.setImageResource(R.drawable.icon_m4_lan);
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.icon_hon_gif_m4);
            dev27_red.setImageDrawable(animationDrawable);
            animationDrawable.start();
        } else {
            dev27_textview2.setText(getText(R.string.dev27_textview2));
            dev27_blue.setImageResource(R.drawable.icon_m9_lan);
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.icon_hon_gif_m9);
            dev27_red.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }
    }

    private void BindListener() {
        // CLEAR_TOP means that if Dev271Activity or Dev272Activity is already in the task, it and
        // anything above it are finished and a fresh instance is started.
        dev27_blue.setOnClickListener(v -> {
            Intent i = new Intent(Dev27Activity.this, Dev271Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.d_left_in,
                    R.anim.d_left_out);
        });
        dev27_red.setOnClickListener(v -> {
            Intent i = new Intent(Dev27Activity.this, Dev272Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            overridePendingTransition(R.anim.d_left_in,
                    R.anim.d_left_out);
        });
    }

    /**
     * Back and all other keys get the default handling of the base class.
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
        return super.onKeyDown(keyCode, event);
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
