/*
 * Shows cable connection instructions, AUX by default or optical when the intent carries
 * "optical", as a page of Dev0Activity's flipper. A back row pops the page, and a button opens
 * MusicPlayActivity. onCreate reads d_type and the optical flag before initview, because initview
 * chooses the image and text from both.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dev212Activity extends BaseActivity {
    private TextView dev212_textview;
    private LinearLayout dev212_ll_return;
    private Button dev212_button;
    private ImageView dev212_image;

    private int d_type = 0;
    /**
     * True only when the launching intent has the "optical" extra set. Dev21Activity sets it from
     * its optical image and not from its AUX image.
     */
    private boolean optical;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev212);
        d_type = getIntent().getIntExtra("d_type", 0);
        optical = getIntent().getBooleanExtra("optical",false);

        initview();
    }

    private void initview() {
        dev212_textview = (TextView) findViewById(R.id.dev212_textview);
        dev212_ll_return = (LinearLayout) findViewById(R.id.dev212_ll_return);
        dev212_button = (Button) findViewById(R.id.dev212_finish);
        dev212_image = (ImageView) findViewById(R.id.dev212_image);

        // 设置文字说明
        if (d_type == 3) {
            dev212_image.setImageResource(R.drawable.icon_auxin_m3);
        } else if (d_type == 4) {
            dev212_image.setImageResource(R.drawable.icon_auxin_m4);
        } else {
            dev212_image.setImageResource(R.drawable.icon_auxin_m9);
            dev212_textview.setText(R.string.dev212_textview1);
        }

        // 如果是光纤连接
        if (optical) {
            dev212_image.setImageResource(R.drawable.icon_optical_m9);
            dev212_textview.setText(R.string.dev212_textview2);
        }

        // Pop sequence: back animations, show the second-to-last child, clear the animations,
        // remove the last child. With two children it shows index 0 and removes index 1.
        dev212_ll_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animationback();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 2);
                clearanim();
                Dev0Activity.D_viewFlipper.removeViewAt(Dev0Activity.D_viewFlipper.getChildCount() - 1);
            }
        });
        // Starts the player as an ordinary activity outside the flipper; this page stays in the
        // flipper.
        dev212_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dev212Activity.this, MusicPlayActivity.class);
                startActivity(intent);
            }
        });

    }


    public void animationgoin() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev212Activity.this, R.anim.d_left_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev212Activity.this, R.anim.d_left_out);


    }



    public void animationback() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev212Activity.this, R.anim.d_right_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev212Activity.this, R.anim.d_right_out);


    }



    public void clearanim() {
        Dev0Activity.D_viewFlipper.setInAnimation(null);
        Dev0Activity.D_viewFlipper.setOutAnimation(null);
    }

}
