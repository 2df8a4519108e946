/*
 * Shows one Wi-Fi setup page whose text and image depend on the "d_type" extra, and offers one of
 * two actions depending on whether the phone's current SSID contains "GGMM_M". The page lives
 * inside the shared Dev0Activity view flipper. Moving forward starts Dev24Activity or
 * Dev231Activity through the shared activity manager and appends its decor view as the last child.
 * Going back shows the second-to-last child and removes the last one. Each switch sets the flipper
 * animations, changes the child, then clears the animations, so later switches stay unanimated
 * unless animations are set again.
 */
package com.bralalix.wifimusic.views;

import static com.bralalix.wifimusic.views.Dev0Activity.D_activityManager;
import static com.bralalix.wifimusic.views.Dev0Activity.D_viewFlipper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.WifiAdmin;

public class Dev23Activity extends BaseActivity {
    private LinearLayout dev23_ll_return;
    private TextView dev23_connect;
    private TextView dev23_continue;
    private TextView dev23_nowifi;
    private TextView dev23_textview;
    private ImageView dev23_image;
    /**
     * Defaults to 0 when the extra is missing, and 0 falls into the last branch of initView, which
     * uses the m9 text and image.
     */
    private int d_type = 0;
    ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev23);
        ExitApplication.getInstanse().addActivity(this);
        initView();

    }

    private void initView() {
        d_type = getIntent().getIntExtra("d_type", 0);
        dev23_ll_return = findViewById(R.id.dev23_ll_return);
        dev23_connect = findViewById(R.id.dev23_connect);
        dev23_continue = findViewById(R.id.dev23_continue);
        dev23_nowifi = findViewById(R.id.dev23_nowifi);
        dev23_textview = findViewById(R.id.dev23_textview);
        dev23_image = findViewById(R.id.dev23_image);
        BindListener();
        // Only 3 and 4 have their own text and image. Every other value, including the default 0,
        // gets the third set.
        if (d_type == 3) {
            dev23_textview.setText(R.string.dev23_textview);
            dev23_image.setImageResource(R.drawable.icon_set_wifi_m3);
        } else if (d_type == 4) {
            dev23_textview.setText(R.string.dev23_textviews);
            dev23_image.setImageResource(R.drawable.icon_set_wifi_m4);
        } else {
            dev23_textview.setText(R.string.dev23_textviewss);
            dev23_image.setImageResource(R.drawable.icon_set_wifi_m9);
        }

    }

    /**
     * Runs on every resume, including the return from the system Wi-Fi settings opened by
     * dev23_connect, so the buttons follow the network picked there. Exactly one of connect and
     * continue is visible after this.
     */
    protected void onResume() {
        WifiAdmin admin = new WifiAdmin(this);
        String wifi_name = admin.getSSID();
        // A substring match, so any SSID containing "GGMM_M" anywhere counts as the device
        // network.
        if (wifi_name.contains("GGMM_M")) {
            dev23_connect.setVisibility(View.GONE);
            dev23_continue.setVisibility(View.VISIBLE);
        } else {
            dev23_connect.setVisibility(View.VISIBLE);
            dev23_continue.setVisibility(View.GONE);
        }
        super.onResume();
    }

    private void BindListener() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.d_bottom_in);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        final Dev23Activity activity = this;
        // The return path changes the displayed child before removing the last one, so the view
        // being removed is no longer the one on screen. Example: with children 0, 1 and 2, child 1
        // is shown and then child 2 is removed.
        dev23_ll_return.setOnClickListener(v -> {
            activity.animationback();
            // The animations are cleared before removeViewAt, so the removal itself is not
            // animated.
            D_viewFlipper.setDisplayedChild(D_viewFlipper.getChildCount() - 2);
            activity.clearanim();
            D_viewFlipper.removeViewAt(D_viewFlipper.getChildCount() - 1);
        });
        dev23_connect.setOnClickListener(v -> {
            Intent intent1 = new Intent(Settings.ACTION_WIFI_SETTINGS);
            activity.startActivity(intent1);
        });
        dev23_continue.setOnClickListener(v -> {
            Intent intent1 = new Intent(activity, Dev24Activity.class);
            intent1.putExtra("d_type", d_type);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Inserting at getChildCount() appends the new page as the last child, which the next
            // setDisplayedChild call shows. Both forward buttons start their page under the same
            // id "23".
            D_viewFlipper.addView(
                    D_activityManager.startActivity("23", intent1).getDecorView(), D_viewFlipper.getChildCount());
            activity.animationgoin();
            D_viewFlipper.setDisplayedChild(D_viewFlipper.getChildCount() - 1);
            activity.clearanim();

        });
        // Same flow as continue, but it opens Dev231Activity and still carries d_type forward.
        dev23_nowifi.setOnClickListener(v -> {
            Intent intent1 = new Intent(activity, Dev231Activity.class);
            intent1.putExtra("d_type", d_type);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            D_viewFlipper.addView(
                    D_activityManager.startActivity("23", intent1).getDecorView(), D_viewFlipper.getChildCount());
            activity.animationgoin();
            D_viewFlipper.setDisplayedChild(D_viewFlipper.getChildCount() - 1);
            activity.clearanim();

        });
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
