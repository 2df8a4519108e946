/*
 * Shows Bluetooth connection instructions as a page inside Dev0Activity's shared flipper. Once the
 * static connection flag is true, the finish button saves the device and network type and opens
 * MusicPlayActivity. onCreate reads d_type and clears the flag before building the views. onResume
 * then picks the text and image for d_type and relabels the button when connected, so each return
 * to the page, such as from the system Bluetooth settings, shows the current state.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.Final;
import com.bralalix.wifimusic.util.SPUtils;

public class Dev211Activity extends BaseActivity {
    private TextView dev211_textview;
    private LinearLayout dev211_ll_return;
    private ImageView dev211_image;
    private Button dev211_finish;
    /**
     * Device variant from the launching intent. The values 3 and 4 pick their own resources; any
     * other value, including the default 0, falls to the third set.
     */
    private int d_type = 0;
    /**
     * Public and static, so code outside this instance can read or set it. onCreate resets it to
     * false, and both onResume and the finish button branch on it.
     */
    public static boolean bluetoothIsContect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev211);
        bluetoothIsContect = false;
        d_type = getIntent().getIntExtra("d_type", 0);
        initview();
    }

    /**
     * Texts are applied here rather than in onCreate so every resume re-applies them, and the
     * completed label appears as soon as the flag is true on return.
     */
    @Override
    protected void onResume() {
        if (d_type == 3) {
            dev211_textview.setText(getText(R.string.dev211_textview11));
            dev211_image.setImageResource(R.drawable.icon_set_bluetooth_m3);
        } else if (d_type == 4) {
            dev211_textview.setText(getText(R.string.dev211_textview12));
            dev211_image.setImageResource(R.drawable.icon_set_bluetooth_m4);
        } else {
            dev211_textview.setText(getText(R.string.dev211_textview13));
            dev211_image.setImageResource(R.drawable.icon_set_bluetooth_m9);
        }
        if (bluetoothIsContect) {
            dev211_finish.setText(R.string.dev912_text_complete);
        }
        super.onResume();
    }

    private void initview() {
        dev211_textview = (TextView) findViewById(R.id.dev211_textview);
        dev211_ll_return = (LinearLayout) findViewById(R.id.dev211_ll_return);
        dev211_image = (ImageView) findViewById(R.id.dev211_image);
        dev211_finish = (Button) findViewById(R.id.dev211_finish);

        BindListener();

    }

    /**
     * The back row runs the pop sequence shared by these pages. It sets the back animations, shows
     * the second-to-last child, drops the animations, then removes the last child. For example,
     * with three children it shows index 1 and removes index 2.
     */
    private void BindListener() {
        dev211_ll_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animationback();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 2);
                clearanim();
                Dev0Activity.D_viewFlipper.removeViewAt(Dev0Activity.D_viewFlipper.getChildCount() - 1);
            }
        });
        dev211_finish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a connection the button only opens the system Bluetooth settings; with
                // one, the type is saved and the player opens.
                if (bluetoothIsContect) {
                    // Only the values 3, 4 and 9 are saved, each paired with the Bluetooth network
                    // constant. Any other value leaves both stored keys unchanged, and the player
                    // still opens.
                    int device = AppStatus.getInstance().getDevType();
                    if (device == 4) {
                        SPUtils.putInt("SAVE_DVICE_TYPE", 4);
                        SPUtils.putInt("SAVE_NETWORK_TYPE", Final.DEVICENAME_BLUETOOTH_CONNECT);
                    }
                    if (device == 3) {
                        SPUtils.putInt("SAVE_DVICE_TYPE", 3);
                        SPUtils.putInt("SAVE_NETWORK_TYPE", Final.DEVICENAME_BLUETOOTH_CONNECT);
                    }
                    if (device == 9) {
                        SPUtils.putInt("SAVE_DVICE_TYPE", 9);
                        SPUtils.putInt("SAVE_NETWORK_TYPE", Final.DEVICENAME_BLUETOOTH_CONNECT);
                    }
                    // The stored flag tells a first setup from a repeat. If it was already true,
                    // the activity held in MainActivity.installActivity, when not null, is
                    // finished before the player starts. Otherwise the flag is set and the player
                    // starts without finishing it.
                    boolean ok = SPUtils.getBoolean("SAVE_IS_SET_OK", false);
                    if (ok) {
                        if (MainActivity.installActivity != null) MainActivity.installActivity.finish();
                        Intent intent = new Intent(Dev211Activity.this, MusicPlayActivity.class);
                        startActivity(intent);
                        return;
                    }
                    SPUtils.putBoolean("SAVE_IS_SET_OK", true);
                    Intent intent = new Intent(Dev211Activity.this, MusicPlayActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });
    }



    /**
     * Sets the forward pair of animations on the shared flipper; a caller switches the child and
     * then calls clearanim.
     */
    public void animationgoin() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev211Activity.this, R.anim.d_left_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev211Activity.this, R.anim.d_left_out);


    }



    public void animationback() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev211Activity.this, R.anim.d_right_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev211Activity.this, R.anim.d_right_out);


    }



    /**
     * Leaves the shared flipper with no animations, so the next switch runs plain unless its
     * caller sets a pair first.
     */
    public void clearanim() {
        Dev0Activity.D_viewFlipper.setInAnimation(null);
        Dev0Activity.D_viewFlipper.setOutAnimation(null);
    }
}
