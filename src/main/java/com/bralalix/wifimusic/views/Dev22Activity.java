/*
 * Shows a help page of three indicator images with captions for the chosen device variant, as a
 * page of Dev0Activity's flipper opened from Dev21Activity's help button. initView reads d_type
 * and binds the back row. It then fills the three image and caption pairs from one of three
 * resource sets, whose first image is an animation started at once. The back row pops the page
 * from the shared flipper.
 */
package com.bralalix.wifimusic.views;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralalix.wifimusic.util.ExitApplication;

public class Dev22Activity extends BaseActivity {
    private ImageView dev22_red;
    private TextView dev22_red_text;
    private ImageView dev22_bai;
    private TextView dev22_bai_text;
    private ImageView dev22_zi;
    private TextView dev22_zi_text;
    private LinearLayout dev22_ll_return;
    private int d_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev22);
        // Adds this page to ExitApplication's singleton activity list.
        ExitApplication.getInstanse().addActivity(this);
        initView();
    }

    private void initView() {
        d_type = getIntent().getIntExtra("d_type", 0);
        dev22_ll_return = (LinearLayout) findViewById(R.id.dev22_ll_return);
        dev22_red = (ImageView) findViewById(R.id.dev22_red);
        dev22_red_text = (TextView) findViewById(R.id.dev22_red_text);
        dev22_bai = (ImageView) findViewById(R.id.dev22_bai);
        dev22_bai_text = (TextView) findViewById(R.id.dev22_bai_text);
        dev22_zi = (ImageView) findViewById(R.id.dev22_zi);
        dev22_zi_text = (TextView) findViewById(R.id.dev22_zi_text);
        BindListener();
        // 设置文字说明
        if (d_type == 3) {
            AnimationDrawable anim = (AnimationDrawable) this.getResources()
                    .getDrawable(R.drawable.icon_hon_gif_m3);
            dev22_red.setImageDrawable(anim);
            anim.start();
            dev22_red_text.setText(getText(R.string.dev22_red_text));
            dev22_bai.setImageResource(R.drawable.icon_bai_m3);
            dev22_bai_text.setText(getText(R.string.dev22_bai_text));
            dev22_zi.setImageResource(R.drawable.icon_fen_yx);
            dev22_zi_text.setText(getText(R.string.dev22_zi_text));
        } else if (d_type == 4) {
            AnimationDrawable anim = (AnimationDrawable) this.getResources()
                    .getDrawable(R.drawable.icon_hon_gif_m4);
            dev22_red.setImageDrawable(anim);
            anim.start();
            dev22_red_text.setText(getText(R.string.dev22_red_text1));
            dev22_bai.setImageResource(R.drawable.icon_m4_bai);
            dev22_bai_text.setText(getText(R.string.dev22_bai_text1));
            dev22_zi.setImageResource(R.drawable.icon_m4_fenhong);
            dev22_zi_text.setText(getText(R.string.dev22_zi_text1));
        } else {
            AnimationDrawable anim = (AnimationDrawable) this.getResources()
                    .getDrawable(R.drawable.icon_hon_gif_m9);
            dev22_red.setImageDrawable(anim);
            anim.start();
            dev22_red_text.setText(getText(R.string.dev22_red_text2));
            dev22_bai.setImageResource(R.drawable.icon_m9_bai);
            dev22_bai_text.setText(getText(R.string.dev22_bai_text2));
            dev22_zi.setImageResource(R.drawable.icon_m9_zi);
            dev22_zi_text.setText(getText(R.string.dev22_zi_text2));
        }
    }

    private void BindListener() {

        Animation push_bottom_in = AnimationUtils.loadAnimation(this, R.anim.d_bottom_in);
        push_bottom_in.setInterpolator(new LinearInterpolator());//匀速


        // Pop sequence: back animations, show the second-to-last child, clear the animations, then
        // remove the last child, which is this page's view when it is on top.
        dev22_ll_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animationback();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 2);
                clearanim();
                Dev0Activity.D_viewFlipper.removeViewAt(Dev0Activity.D_viewFlipper.getChildCount() - 1);
            }
        });
    }



    /**
     * Sets the forward animation pair on the shared flipper for the next child switch.
     */
    public void animationgoin() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev22Activity.this, R.anim.d_left_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev22Activity.this, R.anim.d_left_out);


    }



    public void animationback() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev22Activity.this, R.anim.d_right_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev22Activity.this, R.anim.d_right_out);


    }



    /**
     * Removes both animations so later flipper switches are not animated unless their caller sets
     * them again.
     */
    public void clearanim() {
        Dev0Activity.D_viewFlipper.setInAnimation(null);
        Dev0Activity.D_viewFlipper.setOutAnimation(null);
    }

}
