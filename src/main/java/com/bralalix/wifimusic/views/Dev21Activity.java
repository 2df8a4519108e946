/*
 * Lists the connection choices for a device variant and pushes the matching instruction page onto
 * Dev0Activity's shared flipper. The help button opens Dev22Activity, dev21_wifi opens
 * Dev23Activity, dev21_bluetooth opens Dev211Activity, and dev21_optical and dev21_aux open
 * Dev212Activity. Each push starts the page through Dev0Activity.D_activityManager under the id
 * "21", appends the page's decor view as the last child, animates to it and clears the animations.
 * The back row reverses this, and d_type is passed on so each page picks the same variant's
 * resources.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralalix.wifimusic.util.ExitApplication;

public class Dev21Activity extends BaseActivity {
    private ImageView dev21_wifi;
    private ImageView dev21_bluetooth;
    private Button dev21_help;
    private LinearLayout dev21_ll_return;
    private LinearLayout dev21_ll_optical;
    private ImageView dev21_aux;
    private ImageView dev21_optical;
    private ImageView dev21_mode;
    private int d_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev21);
        // Adds this activity to ExitApplication's singleton list, as Dev22Activity also does.
        ExitApplication.getInstanse().addActivity(this);


        initView();
    }

    private void initView() {
        // The click listeners read this field when clicked, so each child page receives whatever
        // d_type holds at that moment.
        d_type = getIntent().getIntExtra("d_type", 0);
        dev21_ll_return = (LinearLayout) findViewById(R.id.dev21_ll_return);
        dev21_help = (Button) findViewById(R.id.dev21_help);
        dev21_wifi = (ImageView) findViewById(R.id.dev21_wifi);
        dev21_bluetooth = (ImageView) findViewById(R.id.dev21_bluetooth);
        dev21_ll_optical = (LinearLayout) findViewById(R.id.dev21_ll_optical);
        dev21_optical = (ImageView) findViewById(R.id.dev21_optical);
        dev21_aux = (ImageView) findViewById(R.id.dev21_aux);
        dev21_mode = (ImageView) findViewById(R.id.dev21_mode);
        BindListener();

        // 设置文字说明
        if (d_type == 3) {
            dev21_wifi.setImageResource(R.drawable.icon_lan_yx);
            AnimationDrawable anim = (AnimationDrawable) this.getResources()
                    .getDrawable(R.drawable.icon_bai_gif_m3);
            dev21_bluetooth.setImageDrawable(anim);
            anim.start();
            dev21_aux.setImageResource(R.drawable.icon_lv_yx);
            dev21_mode.setImageResource(R.drawable.icon_mode_button);
            dev21_ll_optical.setVisibility(View.GONE);
        } else if (d_type == 4) {
            dev21_wifi.setImageResource(R.drawable.icon_m4_lan);
            AnimationDrawable anim = (AnimationDrawable) this.getResources()
                    .getDrawable(R.drawable.icon_bai_gif_m4);
            dev21_bluetooth.setImageDrawable(anim);
            anim.start();
            dev21_aux.setImageResource(R.drawable.icon_m4_lv);
            dev21_mode.setImageResource(R.drawable.icon_m4_mode_button);
            dev21_ll_optical.setVisibility(View.GONE);
        } else {
            dev21_wifi.setImageResource(R.drawable.icon_m9_lan);
            AnimationDrawable anim = (AnimationDrawable) this.getResources()
                    .getDrawable(R.drawable.icon_bai_gif_m9);
            dev21_bluetooth.setImageDrawable(anim);
            anim.start();
            dev21_ll_optical.setVisibility(View.VISIBLE);
            dev21_optical.setImageResource(R.drawable.icon_m9_org);
            dev21_aux.setImageResource(R.drawable.icon_m9_lv);
            dev21_mode.setImageResource(R.drawable.icon_mode_m9_button);
        }
    }

    /**
     * Every forward listener follows the same steps. It builds an intent carrying d_type, starts
     * it as a child activity, appends the resulting view, sets the forward animations, shows the
     * last child and clears the animations. The animations must be set before setDisplayedChild,
     * because that call is what plays them.
     */
    private void BindListener() {


        Animation push_bottom_in = AnimationUtils.loadAnimation(this, R.anim.d_bottom_in);
        push_bottom_in.setInterpolator(new LinearInterpolator());//匀速


        dev21_ll_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animationback();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 2);
                clearanim();
                Dev0Activity.D_viewFlipper.removeViewAt(Dev0Activity.D_viewFlipper.getChildCount() - 1);
            }
        });
        dev21_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent secondIntent = new Intent(Dev21Activity.this, Dev22Activity.class);
                secondIntent.putExtra("d_type", d_type);
                // FLAG_ACTIVITY_CLEAR_TOP with the single id "21" makes the activity manager
                // destroy any page already running under that id and start the new intent fresh.
                secondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Adding at index getChildCount() appends. For example, with two children the new
                // page becomes index 2, and setDisplayedChild(getChildCount() - 1) then shows
                // index 2.
                Dev0Activity.D_viewFlipper.addView(Dev0Activity.D_activityManager.startActivity("21", secondIntent).getDecorView(), Dev0Activity.D_viewFlipper
                        .getChildCount());
                animationgoin();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 1);
                clearanim();
            }
        });
        dev21_wifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent secondIntent = new Intent(Dev21Activity.this, Dev23Activity.class);
                secondIntent.putExtra("d_type", d_type);
                secondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Dev0Activity.D_viewFlipper.addView(Dev0Activity.D_activityManager.startActivity("21", secondIntent).getDecorView(), Dev0Activity.D_viewFlipper
                        .getChildCount());
                animationgoin();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 1);
                clearanim();
            }
        });
        dev21_bluetooth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent secondIntent = new Intent(Dev21Activity.this, Dev211Activity.class);
                secondIntent.putExtra("d_type", d_type);
                secondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Dev0Activity.D_viewFlipper.addView(Dev0Activity.D_activityManager.startActivity("21", secondIntent).getDecorView(), Dev0Activity.D_viewFlipper
                        .getChildCount());
                animationgoin();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 1);
                clearanim();
            }
        });
        dev21_optical.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent secondIntent = new Intent(Dev21Activity.this, Dev212Activity.class);
                secondIntent.putExtra("d_type", d_type);
                // Only this path sets "optical". The AUX image below opens the same page without
                // it, so that page shows the AUX picture and text.
                secondIntent.putExtra("optical", true);
                secondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Dev0Activity.D_viewFlipper.addView(Dev0Activity.D_activityManager.startActivity("21", secondIntent).getDecorView(), Dev0Activity.D_viewFlipper
                        .getChildCount());
                animationgoin();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 1);
                clearanim();
            }
        });
        dev21_aux.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent secondIntent = new Intent(Dev21Activity.this, Dev212Activity.class);
                secondIntent.putExtra("d_type", d_type);
                secondIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Dev0Activity.D_viewFlipper.addView(Dev0Activity.D_activityManager.startActivity("21", secondIntent).getDecorView(), Dev0Activity.D_viewFlipper
                        .getChildCount());
                animationgoin();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 1);
                clearanim();
            }
        });


    }



    /**
     * Forward animations for the pushes above; each push clears them with clearanim right after
     * switching.
     */
    public void animationgoin() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev21Activity.this, R.anim.d_left_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev21Activity.this, R.anim.d_left_out);


    }



    /**
     * Back animations for the pop on the return row, cleared again once the previous child is
     * shown.
     */
    public void animationback() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev21Activity.this, R.anim.d_right_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev21Activity.this, R.anim.d_right_out);


    }



    public void clearanim() {
        Dev0Activity.D_viewFlipper.setInAnimation(null);
        Dev0Activity.D_viewFlipper.setOutAnimation(null);
    }
}
