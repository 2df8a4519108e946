/*
 * Shown after the red indicator was chosen: it fills two text lines according to the device type
 * and offers a reset button that returns to Dev2Activity. The toolbar's back arrow starts
 * Dev27Activity again with backward animations.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.util.AppStatus;

public class Dev272Activity extends BaseActivity {
    private TextView dev272_textview1, dev272_textview2;
    private Button dev272_reset;
    private Toolbar mToolbar;
    private int devType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev272);
        devType = AppStatus.getInstance().getDevType();
        initview();
    }

    private void initview() {

        mToolbar = findViewById(R.id.toolbar_272);
        setStatusBarColor(mToolbar);

        // Both text views must be found before the devType branch below sets their text.
        dev272_textview1 = (TextView) findViewById(R.id.dev272_textview1);
        dev272_textview2 = (TextView) findViewById(R.id.dev272_textview2);

        dev272_reset = (Button) findViewById(R.id.dev272_reset);

        BindListener();
        // Type 3 uses the plain strings, type 4 the variants ending in "s", and every other type,
        // 9 included, the variants ending in "ss".
        if (devType == 3) {
            dev272_textview1.setText(getText(R.string.dev272_textview1));
            dev272_textview2.setText(getText(R.string.dev272_textview2));
        } else if (devType == 4) {
            dev272_textview1.setText(getText(R.string.dev272_textview1s));
            dev272_textview2.setText(getText(R.string.dev272_textview2s));
        } else {
            dev272_textview1.setText(getText(R.string.dev272_textview1ss));
            dev272_textview2.setText(getText(R.string.dev272_textview2ss));
        }
    }

    private void BindListener() {
        // Back opens a new Dev27Activity without CLEAR_TOP, so the instance already on the stack
        // stays there.
        mToolbar.setNavigationOnClickListener(v -> {
            Intent i = new Intent(Dev272Activity.this, Dev27Activity.class);
            startActivity(i);
            overridePendingTransition(R.anim.d_right_in, R.anim.d_right_out);
        });
        // With CLEAR_TOP and no single-top flag, an existing Dev2Activity has the activities above
        // it finished and is itself recreated, so its onStart checks the current Wi-Fi network
        // from scratch.
        dev272_reset.setOnClickListener(v -> {
            Intent i = new Intent(Dev272Activity.this, Dev2Activity.class);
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
