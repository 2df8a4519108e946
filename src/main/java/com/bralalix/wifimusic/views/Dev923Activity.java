/*
 * Last step before Dev912Activity: the user taps one of two images to choose an option, stored as
 * l_type 1 or 2, and the next button carries that choice on. onCreate starts the UMusicDlnaService
 * singleton before building the views. initView picks the image pair by device type: types 1 and 3
 * share one set, type 4 has its own, and every other type gets a third. The second image is an
 * animation started as soon as it is set.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.ExitApplication;
import com.bralalix.wifimusic.util.UIHelper;

public class Dev923Activity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Holds this instance so it can be passed where a context is needed, as in the service start.
     */
    private Dev923Activity activity;
    private TextView dev923_title, dev923_text, dev923_next,dev923_text_1,dev923_text_2;
    private ImageView dev923_img1, dev923_img2;
    private LinearLayout dev923_linea1, dev923_linea2;
    /**
     * 0 means nothing chosen; onClick sets 1 or 2, and next refuses to continue while it is still
     * 0.
     */
    private int l_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev923);
        activity = this;
        ExitApplication.getInstanse().addActivity(this);
        UMusicDlnaService.getInstance(activity).startService();
        initView();
    }

    private void initView() {
        dev923_title = (TextView) findViewById(R.id.dev923_title);
        dev923_text = (TextView) findViewById(R.id.dev3_text);
        dev923_next = (TextView) findViewById(R.id.dev923_next);
        dev923_next.setOnClickListener(this);
        dev923_linea1 = (LinearLayout) findViewById(R.id.dev923_linea1);
        dev923_linea2 = (LinearLayout) findViewById(R.id.dev923_linea2);
        dev923_img1 = (ImageView) findViewById(R.id.dev923_img1);
        dev923_img1.setOnClickListener(this);
        dev923_img2 = (ImageView) findViewById(R.id.dev923_img2);
        dev923_img2.setOnClickListener(this);
        dev923_text_1 = (TextView) findViewById(R.id.dev923_text_1);
        dev923_text_2 = (TextView) findViewById(R.id.dev923_text_2);
        // Read once while building the views; a later change of device type does not update the
        // images.
        int devtype= AppStatus.getInstance().getDevType();
        if(devtype==1){
            // The drawable is cast to AnimationDrawable, so each resource used in these branches
            // must be an animation list or the cast throws.
            final AnimationDrawable animationDrawable = (AnimationDrawable) (getResources()
                    .getDrawable(R.drawable.icon_hon_gif_yx));
            dev923_img2.setImageDrawable(animationDrawable);
            animationDrawable.start();
            dev923_img1.setImageResource(R.drawable.icon_lan_yx);
        }else if(devtype==4){
            final AnimationDrawable animationDrawable = (AnimationDrawable) (getResources()
                    .getDrawable(R.drawable.icon_hon_gif_m4));
            dev923_img2.setImageDrawable(animationDrawable);
            animationDrawable.start();
            dev923_img1.setImageResource(R.drawable.icon_m4_lan);
        }else if(devtype == 3){
            final AnimationDrawable animationDrawable = (AnimationDrawable) (getResources()
                    .getDrawable(R.drawable.icon_hon_gif_yx));
            dev923_img2.setImageDrawable(animationDrawable);
            animationDrawable.start();
            dev923_img1.setImageResource(R.drawable.icon_lan_yx);
        }else{
            final AnimationDrawable animationDrawable = (AnimationDrawable) (getResources()
                    .getDrawable(R.drawable.icon_hon_gif_hz));
            dev923_img2.setImageDrawable(animationDrawable);
            animationDrawable.start();
            dev923_img1.setImageResource(R.drawable.icon_lan_hz);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev923_next:
                // A tap on next before either image is chosen shows a toast and stays on this
                // screen.
                if (l_type == 0) {
                    UIHelper.showCenterToast(this,
                            this.getText(R.string.dev5_text_title) + "");
                    return;
                } else {
                    // Passes net_type 1 and the chosen l_type; CLEAR_TOP drops screens above an
                    // existing Dev912Activity in the task.
                    Intent intent = new Intent(Dev923Activity.this,
                            Dev912Activity.class);
                    intent.putExtra("net_type", 1);
                    intent.putExtra("l_type", l_type);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.d_left_in, R.anim.d_left_out);
                }
                break;
            case R.id.dev923_img1:
                // Selecting one side highlights its panel and text and resets the other to white
                // and black, so only the last tap shows as chosen.
                dev923_linea1.setBackgroundResource(R.drawable.icon_led_bg);
                dev923_linea2.setBackgroundColor(Color.WHITE);
                dev923_text_1.setTextColor(Color.WHITE);
                dev923_text_2.setTextColor(Color.BLACK);
                l_type = 1;
                break;
            case R.id.dev923_img2:
                dev923_linea2.setBackgroundResource(R.drawable.icon_led_bg);
                dev923_linea1.setBackgroundColor(Color.WHITE);
                dev923_text_2.setTextColor(Color.WHITE);
                dev923_text_1.setTextColor(Color.BLACK);
                l_type = 2;
                break;

            default:
                break;
        }
    }

    public void animationgoin() {
        // Sets the flipper to slide in from the left; animationback uses the right-side pair and
        // clearanim removes both.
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
