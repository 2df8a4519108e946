/*
 * Shows one text chosen by the device variant as a page of Dev0Activity's flipper, and pops itself
 * from the flipper on its back row. The d_type from the intent selects the string: 3, 4, or any
 * other value, including the default 0.
 */
package com.bralalix.wifimusic.views;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dev231Activity extends BaseActivity {
    private TextView dev231_textview1;

    private LinearLayout dev231_ll_return;
    private int d_type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev231);
        initview();
    }

    private void initview() {
        d_type = getIntent().getIntExtra("d_type", 0);
        dev231_ll_return = (LinearLayout) findViewById(R.id.dev231_ll_return);
        dev231_textview1 = (TextView) findViewById(R.id.dev231_textview1);
        // 设置文字说明
        if (d_type == 3) {
            dev231_textview1.setText(getText(R.string.dev231_textview1));
        } else if (d_type == 4) {
            dev231_textview1.setText(getText(R.string.dev231_textviews));
        } else {
            dev231_textview1.setText(getText(R.string.dev231_textviewss));
        }
        // The pop needs at least two children. With exactly two, index 0 is shown and index 1 is
        // removed.
        dev231_ll_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animationback();
                Dev0Activity.D_viewFlipper.setDisplayedChild(Dev0Activity.D_viewFlipper.getChildCount() - 2);
                clearanim();
                Dev0Activity.D_viewFlipper.removeViewAt(Dev0Activity.D_viewFlipper.getChildCount() - 1);
            }
        });

    }



    public void animationgoin() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev231Activity.this, R.anim.d_left_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev231Activity.this, R.anim.d_left_out);


    }



    public void animationback() {


        Dev0Activity.D_viewFlipper.setInAnimation(Dev231Activity.this, R.anim.d_right_in);
        Dev0Activity.D_viewFlipper.setOutAnimation(Dev231Activity.this, R.anim.d_right_out);


    }



    /**
     * Clears both flipper animations after a switch, so the next page change uses only what its
     * caller sets.
     */
    public void clearanim() {
        Dev0Activity.D_viewFlipper.setInAnimation(null);
        Dev0Activity.D_viewFlipper.setOutAnimation(null);
    }

}
