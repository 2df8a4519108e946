/*
 * Shows firmware-upgrade instructions for one of two device kinds, chosen by the int d_type extra,
 * with a static LED picture, a static blue image and an animated red image. Tapping the blue image
 * closes the screen. Tapping the red one opens the failure help and passes the kind along as
 * devType, which that screen later sends back here under d_type.
 */
package com.bralalix.wifimusic.views;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class UpgradeFirmwareActivity extends BaseActivity {

    private ImageView upgrade_blue;
    private ImageView upgrade_red;
    private ImageView upgrade_led;
    int devType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upgradefirmware);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // When d_type is absent the kind defaults to 3. The value 3 selects the m3 images and
        // every other value selects the m4 images.
        devType = intent.getIntExtra("d_type", 3);

        upgrade_blue = findViewById(R.id.upgrade_blue);
        upgrade_red = findViewById(R.id.upgrade_red);
        upgrade_led = findViewById(R.id.upgrade_led);
        BindListener();

        AnimationDrawable upgradeanima;
        if (devType == 3) {
            upgrade_led.setImageResource(R.drawable.icon_led_m3);
            upgrade_blue.setImageResource(R.drawable.icon_lan_yx);
            // The cast holds only while these drawables are animation lists, and any other
            // drawable type would throw ClassCastException. start() is needed in both branches
            // because a frame animation does not run on its own.
            upgradeanima = (AnimationDrawable) getResources().getDrawable(
                    R.drawable.icon_hon_gif_m3);
            upgrade_red.setImageDrawable(upgradeanima);
            upgradeanima.start();
        } else {
            upgrade_led.setImageResource(R.drawable.icon_led_m4);
            upgrade_blue.setImageResource(R.drawable.icon_m4_lan);
            upgradeanima = (AnimationDrawable) getResources().getDrawable(
                    R.drawable.icon_hon_gif_m4);

            upgrade_red.setImageDrawable(upgradeanima);
            upgradeanima.start();
        }
    }

    private void BindListener() {
        // 点击关闭当前页面
        upgrade_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // 点击回到错误提示页面
        upgrade_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpgradeFirmwareActivity.this,
                        UpgradeFailActivity.class);
                intent.putExtra("devType", devType);
                // No launch flags are set, so each tap stacks a new failure screen above this one.
                // The failure screen's return row clears back down to this instance.
                startActivity(intent);
            }
        });
    }
}
